/*
 * Keeps the list of pending alarm intent IDs in memory and mirrors it to a private
 * SharedPreferences file. The constructor loads every integer value in that file. save clears the
 * file and writes the list back as INTENT_ID_0, INTENT_ID_1 and so on, so after a save the file
 * holds exactly the current list. All methods synchronize on the instance.
 */
package net.soldarix.localnotificationscheduler;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Map;

public class LocalNotificationStorage {

    private ArrayList<Integer> _intentIDs = new ArrayList<Integer>();

    private String _filename;

    public LocalNotificationStorage(String filename, Context context) {
        _filename = filename;

        load(context);
    }

    public synchronized void addIntentID(int intentID) {
        _intentIDs.add(intentID);
    }

    public synchronized void removeIntentID(int intentID) {
        int intentIndex = _intentIDs.indexOf(intentID);
        if (intentIndex != -1) {
            // Removes by index, so only the first matching entry goes if an ID was added twice.
            _intentIDs.remove(intentIndex);
        }
    }

    public synchronized void clearIntentIDs() {
        _intentIDs.clear();
    }

    public synchronized ArrayList<Integer> getIntentIDs() {
        // Returns a copy so callers can iterate it while other threads change the list.
        return new ArrayList<Integer>(_intentIDs);
    }

    public synchronized void save(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(_filename, Context.MODE_PRIVATE);

        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();

        for (int i = 0; i < _intentIDs.size(); i++) {
            editor.putInt("INTENT_ID_" + i, _intentIDs.get(i));
        }

        editor.commit();
    }

    private synchronized void load(Context context) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences(_filename, Context.MODE_PRIVATE);

        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            Object obj = entry.getValue();

            // getAll gives no defined order, so reloaded IDs may come back in a different order
            // than they were saved; only the values matter to callers.
            if (obj instanceof Integer )
                _intentIDs.add((Integer)obj);
        }
    }
}
