/*
 * Keeps channels, categories and favorites in a local SQLite database whose three tables are
 * created on first open at schema version 1. Channels are written in bulk inside one transaction
 * and read back either all at once or filtered by category. Categories are inserted one at a time
 * and read as a whole. Favorites are added, checked, listed by type and removed by item ID and
 * type. Every reader maps cursor columns by position, so it depends on the column order in the
 * CREATE TABLE statements in onCreate. The insert methods and the list readers close the database
 * when they finish, so each call reopens it.
 */
package ps.intro.Avatar.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import ps.intro.Avatar.content.model.Category;
import ps.intro.Avatar.content.model.Channel;
import ps.intro.Avatar.content.model.Favorite;

/**
 * SQLiteOpenHelper opens the file lazily on the first getWritableDatabase or getReadableDatabase
 * call and runs onCreate only when the file does not exist yet.
 */
public class DatabaseHelper extends SQLiteOpenHelper
{

    /**
     * The file name is used together with schema version 1, which is passed in the constructor.
     */
    public static final String DATABASE_NAME = "sys_db";

    /**
     * Readers fetch these columns by index 0 to 7 in exactly this order, so adding or reordering a
     * column means changing every cursor mapping.
     */
    public static final String CHANNEL_TABLE_NAME = "CHANNEL";
    public static final String CHANNEL_COLUMN_ID = "ID";
    public static final String CHANNEL_COLUMN_TITLE = "TITLE";
    public static final String CHANNEL_COLUMN_IMAGE = "IMAGE";
    public static final String CHANNEL_COLUMN_CATEGORY_ID = "CATEGORY_ID";
    public static final String CHANNEL_COLUMN_STREAM_URL = "STREAM_URL";
    public static final String CHANNEL_COLUMN_STATUS = "STATUS";
    public static final String CHANNEL_COLUMN_VIEW_ORDER = "VIEW_ORDER";
    public static final String CHANNEL_COLUMN_FAVORITE = "FAVORITE";

    /**
     * Categories are read back by index 0 to 5 in this order.
     */
    public static final String CATEGORY_TABLE_NAME = "CATEGORY";
    public static final String CATEGORY_COLUMN_ID = "ID";
    public static final String CATEGORY_COLUMN_TITLE = "TITLE";
    public static final String CATEGORY_COLUMN_IMAGE = "IMAGE";
    public static final String CATEGORY_COLUMN_PARENT = "PARENT";
    public static final String CATEGORY_COLUMN_STATUS = "STATUS";
    public static final String CATEGORY_COLUMN_VIEW_ORDER = "VIEW_ORDER";

    /**
     * ID is filled by the database; the other columns map to cursor indexes 1 to 5 in
     * getFavorites.
     */
    public static final String FAVORITE_TABLE_NAME = "FAVORITE";
    public static final String FAVORITE_COLUMN_ID = "ID";
    public static final String FAVORITE_COLUMN_ITEM_ID = "ITEM_ID";
    public static final String FAVORITE_COLUMN_TITLE = "TITLE";
    public static final String FAVORITE_COLUMN_IMAGE = "IMAGE";
    public static final String FAVORITE_COLUMN_ITEM_TYPE = "ITEM_TYPE";
    public static final String FAVORITE_COLUMN_STREAM_URL = "STREAM_URL";

    public DatabaseHelper(Context applicationcontext)
    {
        // onUpgrade is empty, so raising this version number would leave existing tables
        // unchanged.
        super(applicationcontext, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        // CHANNEL has no primary key or unique column, so inserting a channel whose ID is already
        // stored adds a second row instead of replacing it. FAVORITE holds a boolean as 0 or 1.
        String query = "CREATE TABLE " + CHANNEL_TABLE_NAME + "(" + CHANNEL_COLUMN_ID + " INTEGER, " + CHANNEL_COLUMN_TITLE + " TEXT, " + CHANNEL_COLUMN_IMAGE + " TEXT, " + CHANNEL_COLUMN_CATEGORY_ID + " INTEGER, " + CHANNEL_COLUMN_STREAM_URL + " TEXT, " + CHANNEL_COLUMN_STATUS + " INTEGER, " + CHANNEL_COLUMN_VIEW_ORDER + " INTEGER, " + CHANNEL_COLUMN_FAVORITE + " INTEGER " + ")";
        db.execSQL(query);

        // ID is INTEGER PRIMARY KEY, so inserting a category whose id already exists fails, and
        // insert then returns -1.
        query = "CREATE TABLE " + CATEGORY_TABLE_NAME + "(" + CATEGORY_COLUMN_ID + " INTEGER PRIMARY KEY, " + CATEGORY_COLUMN_TITLE + " TEXT, " + CATEGORY_COLUMN_IMAGE + " TEXT, " + CATEGORY_COLUMN_PARENT + " INTEGER, " + CATEGORY_COLUMN_STATUS + " INTEGER, " + CATEGORY_COLUMN_VIEW_ORDER + " INTEGER " + ")";
        db.execSQL(query);

        // AUTOINCREMENT keeps IDs from being reused after deletes. No constraint covers ITEM_ID
        // and ITEM_TYPE, so the same item can be stored more than once.
        query = "CREATE TABLE " + FAVORITE_TABLE_NAME + "(" + FAVORITE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + FAVORITE_COLUMN_ITEM_ID + " INTEGER, " + FAVORITE_COLUMN_TITLE + " TEXT, " + FAVORITE_COLUMN_IMAGE + " TEXT, " + FAVORITE_COLUMN_ITEM_TYPE + " INTEGER, " + FAVORITE_COLUMN_STREAM_URL + " TEXT " + ")";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {

    }

    /**
     * Rows are appended to what is already stored; the table is not cleared first, so replacing
     * the list needs deleteChannels beforehand.
     */
    public void saveChannels(final List<Channel> channels)
    {
        insertChannels(channels);
    }

    private void insertChannels(final List<Channel> channels)
    {
        Log.e("INSERT CHUNK", "Size: " + channels.size());
        SQLiteDatabase database = this.getWritableDatabase();
        // All inserts share one transaction, so they are committed together in a single write
        // instead of one commit per row.
        database.beginTransaction();

        for (int i = 0; i < channels.size(); i++)
        {
            Channel channel = channels.get(i);
            ContentValues values = new ContentValues();
            values.put(CHANNEL_COLUMN_ID, channel.id); //Id
            values.put(CHANNEL_COLUMN_TITLE, channel.title); //Title
            values.put(CHANNEL_COLUMN_IMAGE, channel.image);
            values.put(CHANNEL_COLUMN_CATEGORY_ID, channel.categoryId); //Category
            values.put(CHANNEL_COLUMN_STREAM_URL, channel.streamUrl); //Stream URL
            values.put(CHANNEL_COLUMN_STATUS, channel.status); //Status
            values.put(CHANNEL_COLUMN_VIEW_ORDER, channel.viewOrder);
            // Readers treat only the value 1 as true.
            values.put(CHANNEL_COLUMN_FAVORITE, channel.favorite ? 1 : 0);
            // SQLiteDatabase.insert returns -1 on a failed row instead of throwing, so one bad row
            // is skipped while the rest still commit.
            database.insert(CHANNEL_TABLE_NAME, null, values);
        }

        database.setTransactionSuccessful();
        database.endTransaction(); // commits, since the transaction was marked successful
        database.close();
        Log.e("INSERT CHUNK", "End");
    }

    /**
     * A null where clause removes every row, and the return value is the number of rows deleted.
     */
    public int deleteChannels()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        return database.delete(CHANNEL_TABLE_NAME, null, null);
    }

    public int deleteCategories()
    {
        SQLiteDatabase database = this.getWritableDatabase();
        return database.delete(CATEGORY_TABLE_NAME, null, null);
    }

    /**
     * The id is passed as a string selection argument (for example 7 becomes "7"); SQLite compares
     * it with the INTEGER column through column affinity.
     */
    public List<Channel> getChannelsByCategory(int categoryId)
    {
        List<Channel> channels = new ArrayList<Channel>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        try
        {
            Cursor cursor = sqLiteDatabase.query(CHANNEL_TABLE_NAME, null, CHANNEL_COLUMN_CATEGORY_ID + "=?", new String[]{categoryId + ""}, null, null, null);

            // On an empty result the loop is skipped and an empty list is returned.
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                do
                {
                    Channel channel = new Channel();
                    channel.id = cursor.getInt(0);
                    channel.title = cursor.getString(1);
                    channel.image = cursor.getString(2);
                    channel.categoryId = cursor.getInt(3);
                    channel.streamUrl = cursor.getString(4);
                    channel.status = cursor.getInt(5);
                    channel.viewOrder = cursor.getInt(6);
                    channel.favorite = cursor.getInt(7) == 1;
                    channels.add(channel);
                }
                while (cursor.moveToNext());
            }
            // The cursor is closed only on the normal path; on an exception the error is logged
            // and the channels read so far are returned.
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("Get Channels Error", "" + e.getMessage());
        }
        finally
        {
            // The database is closed whether or not the query failed.
            sqLiteDatabase.close();
        }
        return channels;
    }

    /**
     * Returns the new rowid, which equals category.id because ID is INTEGER PRIMARY KEY, or -1
     * when the insert failed or threw.
     */
    public long insertCategory(Category category)
    {
        // The value stays -1 if getWritableDatabase or insert throws before it is assigned.
        long id = -1;
        try
        {
            SQLiteDatabase database = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(CATEGORY_COLUMN_ID, category.id);
            values.put(CATEGORY_COLUMN_TITLE, category.title);
            values.put(CATEGORY_COLUMN_IMAGE, category.image);
            values.put(CATEGORY_COLUMN_PARENT, category.parent);
            values.put(CATEGORY_COLUMN_STATUS, category.status);
            values.put(CATEGORY_COLUMN_VIEW_ORDER, category.viewOrder);
            id = database.insert(CATEGORY_TABLE_NAME, null, values);
            database.close();
        }
        catch (Exception e)
        {
            Log.e("Insert Category Error", "" + e.getMessage());
        }
        return id;
    }

    /**
     * No ORDER BY is given, so VIEW_ORDER is not applied and rows come back in whatever order
     * SQLite returns them.
     */
    public List<Category> getCategories()
    {
        List<Category> categories = new ArrayList<Category>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        try
        {
            Cursor cursor = sqLiteDatabase.query(CATEGORY_TABLE_NAME, null, null, null, null, null, null);

            Log.e("CATSiz", "" + cursor.getCount());
            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                do
                {
                    Category category = new Category();
                    category.id = cursor.getInt(0);
                    category.title = cursor.getString(1);
                    category.image = cursor.getString(2);
                    category.parent = cursor.getInt(3);
                    category.status = cursor.getInt(4);
                    category.viewOrder = cursor.getInt(5);
                    categories.add(category);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("Get Categories Error", "" + e.getMessage());
        }
        finally
        {
            sqLiteDatabase.close();
        }
        return categories;
    }

    /**
     * Returns the new auto-incremented ID, or -1 if building or inserting the row threw. Existing
     * rows are not checked, so a caller that wants no duplicates checks isFavorite first.
     */
    public long insertFavorite(Favorite favorite)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        try
        {
            ContentValues values = new ContentValues();
            values.put(FAVORITE_COLUMN_ITEM_ID, favorite.itemId);
            values.put(FAVORITE_COLUMN_TITLE, favorite.title);
            values.put(FAVORITE_COLUMN_IMAGE, favorite.image);
            values.put(FAVORITE_COLUMN_ITEM_TYPE, favorite.itemType);
            values.put(FAVORITE_COLUMN_STREAM_URL, favorite.streamUrl);
            // The finally block still closes the database after this return value is computed.
            return database.insert(FAVORITE_TABLE_NAME, null, values);
        }
        catch (Exception e)
        {
            Log.e("Insert Favorite Error", "" + e.getMessage());
        }
        finally
        {
            database.close();
        }
        return -1;
    }

    /**
     * True when at least one row matches both the item ID and the type, for example itemId 12 with
     * type 1. One call with type 2 for the same item is a separate match.
     */
    public boolean isFavorite(int itemId, int itemType)
    {
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        Cursor cursor = sqLiteDatabase.query(FAVORITE_TABLE_NAME, null, FAVORITE_COLUMN_ITEM_ID + "=? AND " + FAVORITE_COLUMN_ITEM_TYPE + "=?", new String[]{itemId + "", itemType + ""}, null, null, null);
        boolean favorite = cursor.getCount() != 0;
        cursor.close();
        return favorite;
    }

    /**
     * Column mapping is the same as in getChannelsByCategory, just without the category filter.
     */
    public List<Channel> getAllChannels()
    {
        List<Channel> channels = new ArrayList<Channel>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();
        try
        {
            Cursor cursor = sqLiteDatabase.query(CHANNEL_TABLE_NAME, null, null, null, null, null, null);

            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                do
                {
                    Channel channel = new Channel();
                    channel.id = cursor.getInt(0);
                    channel.title = cursor.getString(1);
                    channel.image = cursor.getString(2);
                    channel.categoryId = cursor.getInt(3);
                    channel.streamUrl = cursor.getString(4);
                    channel.status = cursor.getInt(5);
                    channel.viewOrder = cursor.getInt(6);
                    channel.favorite = cursor.getInt(7) == 1;
                    channels.add(channel);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("Get Channels Error", "" + e.getMessage());
        }
        finally
        {
            sqLiteDatabase.close();
        }
        return channels;
    }

    /**
     * Only ITEM_TYPE is filtered, so duplicates of the same item are all returned.
     */
    public List<Favorite> getFavorites(final int itemType)
    {
        List<Favorite> favorites = new ArrayList<Favorite>();
        SQLiteDatabase sqLiteDatabase = this.getReadableDatabase();

        try
        {
            Cursor cursor = sqLiteDatabase.query(FAVORITE_TABLE_NAME, null, FAVORITE_COLUMN_ITEM_TYPE + "=?", new String[]{itemType + ""}, null, null, null);

            if (cursor.getCount() != 0)
            {
                cursor.moveToFirst();
                do
                {
                    Favorite favorite = new Favorite();
                    // Index 0 is the table's own auto-increment key, which is distinct from the
                    // item ID at index 1.
                    favorite.id = cursor.getInt(0);
                    favorite.itemId = cursor.getInt(1);
                    favorite.title = cursor.getString(2);
                    favorite.image = cursor.getString(3);
                    favorite.itemType = cursor.getInt(4);
                    favorite.streamUrl = cursor.getString(5);
                    favorites.add(favorite);
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        catch (Exception e)
        {
            Log.e("Get Favorites Error", "" + e.getMessage());
        }
        finally
        {
            sqLiteDatabase.close();
        }
        return favorites;
    }

    /**
     * Deletes every row with this ITEM_ID and type, including duplicates, and returns how many
     * were removed.
     */
    public int deleteFavorite(final int itemId, final int itemType)
    {
        SQLiteDatabase database = this.getWritableDatabase();
        return database.delete(FAVORITE_TABLE_NAME, FAVORITE_COLUMN_ITEM_ID + "=? AND " + FAVORITE_COLUMN_ITEM_TYPE + "=?", new String[]{itemId + "", itemType + ""});
    }
}
