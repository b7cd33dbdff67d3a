// Stand-in for LitePal 1.x (org.litepal), which no registry serves: opens the one SQLite database
// the app's DataSupport models are stored in.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import org.litepal.crud.DataSupport;
import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the application context and the database. assets/litepal.xml, when present, gives the
 * database name (dbname), its version and the model classes (list/mapping) whose tables are made
 * when the database is created; other model tables are made on first use.
 */
public class LitePal {
    private static Context context;
    private static SQLiteDatabase database;

    /** A new application context (a new app instance) gets its own database. */
    public static synchronized void initialize(Context appContext) {
        if (context != appContext.getApplicationContext()) {
            context = appContext.getApplicationContext();
            database = null;
        }
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            if (context == null) {
                throw new IllegalStateException("LitePal.initialize(Context) has not been called");
            }
            String name = "litepal";
            int version = 1;
            final List<String> mappings = new ArrayList<>();
            try (InputStream in = context.getAssets().open("litepal.xml")) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(in, "UTF-8");
                for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String value = parser.getAttributeValue(null, "value");
                    if ("dbname".equals(parser.getName())) {
                        name = value;
                    } else if ("version".equals(parser.getName())) {
                        version = Integer.parseInt(value);
                    } else if ("mapping".equals(parser.getName())) {
                        mappings.add(parser.getAttributeValue(null, "class"));
                    }
                }
            } catch (Exception e) {
                // No litepal.xml: the defaults stand and every table is made on first use.
            }
            if (!name.endsWith(".db")) {
                name += ".db";
            }
            database = new SQLiteOpenHelper(context, name, null, version) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            }.getWritableDatabase();
            for (String mapping : mappings) {
                try {
                    // Any query on a model makes its table first.
                    DataSupport.count(Class.forName(mapping));
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException("litepal.xml maps a missing class: " + mapping, e);
                }
            }
        }
        return database;
    }
}
