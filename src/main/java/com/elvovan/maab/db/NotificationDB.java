/*
 * Persists received notifications, each with a message, received and success flags, and a creation
 * time. getAll lists them newest first, canSaveMessage guards against storing the same message
 * twice, and clearNotification wipes the table. Setting a message also bumps the notification
 * counter kept in the application settings, so that counter and this table change together.
 */
package com.elvovan.maab.db;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.orm.SugarRecord;
import com.elvovan.maab.MaabSettings;
import com.elvovan.maab.TheApplication;

import java.util.ArrayList;
import java.util.List;

public class NotificationDB extends SugarRecord {
    boolean isReceived;
    String message;
    boolean isSuccess;
    long createdAt;

    /**
     * Null selection arguments mean no filter, and "created_at desc" puts the newest notification
     * first.
     */
    public static List<NotificationDB> getAll() {
        List<NotificationDB> notifications = new ArrayList<>();
        try {
            notifications = find(NotificationDB.class, null,
                    null, null,"created_at desc", null);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return notifications;
    }
    /*
    notification saved details:
    message: can exists only once.
     */
    public boolean canSaveMessage(String message){
        // Exact-match lookup on the message text, so a message that differs only in whitespace or
        // case counts as new. If the query throws, the method falls through and returns true,
        // which allows the save.
        try {
            return find(NotificationDB.class, "message = ?",
                    message).isEmpty();
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return true;

    }

    /**
     * Each call also adds one to the settings counter, so calling it twice on one object or for a
     * message later rejected by canSaveMessage still raises the count.
     */
    public void setMessage(String message) {
        this.message = message;
        MaabSettings maabSettings = TheApplication.getSettings();
        maabSettings.setNotificationCount(maabSettings.getNotificationCount() + 1);
    }
    /**
     * Empties the table but leaves the settings notification counter unchanged.
     */
    public static void clearNotification(){
        try {
            deleteAll(NotificationDB.class);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public boolean isReceived() {
        return isReceived;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setSuccess(boolean success) {
        isSuccess = success;
    }

    public void setReceived(boolean received) {
        isReceived = received;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    /**
     * setCreatedAt and setCreateAt write the same field, and getCreatedAt and getCreateAt read it,
     * so either pair can be used.
     */
    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public void setCreateAt(long createAt) {
        this.createdAt = createAt;
    }

    public long getCreateAt() {
        return createdAt;
    }

    @Override
    public String toString() {
        return "NotificationDB{" +
                "isReceived=" + isReceived +
                ", isSuccess=" + isSuccess +
                ", createdAt=" + createdAt +
                ", message='" + message + '\'' +
                '}';
    }
}
