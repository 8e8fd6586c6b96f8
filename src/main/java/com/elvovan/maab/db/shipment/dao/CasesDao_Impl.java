/*
 * Stores and reads rows of the cases table, each a case id with its product detail, for Kotlin
 * suspend callers. Every method hands its work and the Continuation to CoroutinesRoom.execute, so
 * the SQL runs in Room's coroutine context and the result arrives when the coroutine resumes. The
 * two writes run inside a transaction. The insert adapter and the delete statement are built once
 * in the constructor and reused, while each lookup acquires its own query object and releases it
 * after the cursor is closed.
 */
package com.elvovan.maab.db.shipment.dao;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.room.CoroutinesRoom;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.elvovan.maab.model.shipment.Cases;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

@SuppressWarnings({"unchecked", "deprecation"})
public final class CasesDao_Impl implements CasesDao {
  private final RoomDatabase __db;

  // Turns a Cases object into the parameters of the insert statement; one instance serves every
  // insert.
  private final EntityInsertionAdapter<Cases> __insertionAdapterOfCases;

  // A single compiled DELETE shared across calls; each use is bracketed by acquire and release.
  private final SharedSQLiteStatement __preparedStmtOfDeleteAllCases;

  public CasesDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCases = new EntityInsertionAdapter<Cases>(__db) {
      @Override
      protected void bind(SupportSQLiteStatement stmt, Cases value) {
        // Parameter 1 is case_id and parameter 2 is product_detail, matching the column order in
        // createQuery. A null field is bound as SQL NULL.
        if (value.getCaseId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.getCaseId());
        }
        if (value.getProductDetail() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getProductDetail());
        }
      }

      @Override
      protected String createQuery() {
        // case_id is the primary key, so a case stored again replaces the earlier row.
        return "INSERT OR REPLACE INTO `cases` (`case_id`,`product_detail`) VALUES (?,?)";
      }
    };
    this.__preparedStmtOfDeleteAllCases = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM cases";
        return _query;
      }
    };
  }

  @Override
  public Object insertCases(final Cases cases, Continuation<? super Unit> continuation) {
    // The true flag asks CoroutinesRoom for a transaction context, as this call writes.
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        __db.beginTransaction();
        try {
          __insertionAdapterOfCases.insert(cases);
          // Reached only if the insert did not throw. Without this call, endTransaction rolls the
          // insert back.
          __db.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          __db.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAllCases(Continuation<? super Unit> continuation) {
    return CoroutinesRoom.execute(__db, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // The statement is acquired before the transaction and released in the outer finally, so
        // it is handed back even when the delete or the commit throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteAllCases.acquire();
        try {
          __db.beginTransaction();
          try {
            _stmt.executeUpdateDelete();
            __db.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            __db.endTransaction();
          }
        } finally {
          __preparedStmtOfDeleteAllCases.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public Object getCases(final String id, Continuation<? super Cases> continuation) {
    // The table has no waypoint column; the id passed in is one entry of a waypoint's
    // comma-separated case list, so it is matched against case_id.
    final String _sql = "SELECT * FROM cases WHERE case_id = ?";
    // A pooled query with one argument slot; it is released in the cursor's finally block.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null id binds NULL. Since case_id = NULL is never true in SQL, no row matches and the
    // result is null.
    if (id == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, id);
    }
    // Lets cancelling the calling coroutine cancel the running query.
    final CancellationSignal _cancellationSignal = DBUtil.createCancellationSignal();
    // The false flag marks this as a plain read outside a transaction.
    return CoroutinesRoom.execute(__db, false, _cancellationSignal, new Callable<Cases>() {
      @Override
      public Cases call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfCaseId = CursorUtil.getColumnIndexOrThrow(_cursor, "case_id");
          final int _cursorIndexOfProductDetail = CursorUtil.getColumnIndexOrThrow(_cursor, "product_detail");
          final Cases _result;
          // Only the first row is mapped; with case_id as the key there is at most one. No row
          // gives a null result.
          if(_cursor.moveToFirst()) {
            _result = new Cases();
            final String _tmpCaseId;
            if (_cursor.isNull(_cursorIndexOfCaseId)) {
              _tmpCaseId = null;
            } else {
              _tmpCaseId = _cursor.getString(_cursorIndexOfCaseId);
            }
            _result.setCaseId(_tmpCaseId);
            final String _tmpProductDetail;
            if (_cursor.isNull(_cursorIndexOfProductDetail)) {
              _tmpProductDetail = null;
            } else {
              _tmpProductDetail = _cursor.getString(_cursorIndexOfProductDetail);
            }
            _result.setProductDetail(_tmpProductDetail);
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // The cursor and the pooled statement are freed whether the mapping succeeds or throws,
          // for example when a column is missing.
          _cursor.close();
          _statement.release();
        }
      }
    }, continuation);
  }

  // No type converters are needed, as both columns are plain strings.
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
