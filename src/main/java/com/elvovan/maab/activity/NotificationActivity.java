package com.elvovan.maab.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.barrenechea.widget.recyclerview.decoration.StickyHeaderDecoration;

import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.R;
import com.elvovan.maab.adapter.NotificationAdapter;
import com.elvovan.maab.db.NotificationDB;

import java.util.List;

/**
 * Notifications screen opened from the Dashboard menu: the stored notifications, newest first,
 * under one sticky header per day, or a message when there are none.
 */
public class NotificationActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        getSupportActionBar().setTitle("Notifications");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        TextView emptyMsg = findViewById(R.id.empty_msg);

        List<NotificationDB> notifications = NotificationDB.getAll();
        NotificationAdapter adapter = new NotificationAdapter(this, notifications);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new StickyHeaderDecoration(adapter));
        emptyMsg.setVisibility(notifications.isEmpty() ? View.VISIBLE : View.GONE);

        // The list has now been seen, so the Dashboard's badge count starts again from zero.
        new MaabSettings(this).setNotificationCount(0);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up button behaves like back.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
}
