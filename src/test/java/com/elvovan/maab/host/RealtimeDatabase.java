package com.elvovan.maab.host;

import com.elvovan.maab.TheApplication;
import com.google.firebase.FirebaseApp;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

/** The realtime database the app writes its alerts to (its secondary Firebase app's). */
public final class RealtimeDatabase {
  private RealtimeDatabase() {}

  /** The value at a path, read as any reader of the database would. */
  public static Object read(String path) {
    Object[] value = new Object[1];
    boolean[] done = new boolean[1];
    FirebaseDatabase.getInstance(FirebaseApp.getInstance(TheApplication.SECONDARY_FIREBASE)).getReference()
        .child(path).addListenerForSingleValueEvent(new ValueEventListener() {
          @Override
          public void onDataChange(DataSnapshot snapshot) {
            value[0] = snapshot.getValue();
            done[0] = true;
          }

          @Override
          public void onCancelled(DatabaseError error) {}
        });
    Wait.until(path, () -> done[0]);
    return value[0];
  }
}
