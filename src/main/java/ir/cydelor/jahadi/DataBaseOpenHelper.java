/*
 * Keeps the app's reference data in a local SQLite database of six text-only tables: change dates,
 * change-statistic dates, states, cities, categories and departments. Each table has a reader that
 * turns every row into a map or a list of model objects, an add method that inserts one row, and a
 * set method that runs a delete on the table and then inserts one row per list element. Lookups by
 * id return one column from the first matching row, or null when none matches. Categories can also
 * be read filtered by type or by parent. Tables are created by createTable, which the helper calls
 * on first open and on upgrade.
 */
package ir.cydelor.jahadi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import ir.cydelor.jahadi.data.Category;
import ir.cydelor.jahadi.data.Change;
import ir.cydelor.jahadi.data.City;
import ir.cydelor.jahadi.data.Department;
import ir.cydelor.jahadi.data.State;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBaseOpenHelper extends SQLiteOpenHelper {
    /**
     * Both values go to the SQLiteOpenHelper constructor; raising DB_VERSION makes the framework
     * call onUpgrade, and createTable only builds tables when the version is 1, so a bump to 2
     * would create nothing.
     */
    private final static String DB_NAME = "db_charity";
    private final static int DB_VERSION = 1;
    /**
     * These names are concatenated straight into SQL text, so they must stay plain identifiers
     * without spaces or quotes.
     */
    private static final String TBL_CHANGE = "change_table";
    private static final String TBL_CHANGE_STATISTIC = "change_statistic_table";
    private static final String TBL_CITY = "city_table";
    private static final String TBL_STATE = "state_table";
    private static final String TBL_CATEGORY = "category_table";
    private static final String TBL_DEPARTMENT = "department_table";
    private Context context;

    /**
     * The database file is not opened here; SQLiteOpenHelper opens it on the first
     * getReadableDatabase or getWritableDatabase call, which is also when onCreate runs for a new
     * file.
     */
    public DataBaseOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Passing the constant keeps the version check in createTable true for a fresh database.
        createTable(DB_VERSION, db);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Because every statement uses IF NOT EXISTS, re-running the schema on upgrade keeps
        // existing tables and their rows untouched.
        createTable(newVersion, db);
    }

    /**
     * Builds all six tables in one pass; every column is TEXT and none is a key, so ids are not
     * unique at the database level.
     */
    private void createTable(int newVersion, SQLiteDatabase db) {
        // Only version 1 has a schema; for any other value the method does nothing, e.g.
        // newVersion 2 leaves the database as it was.
        if (newVersion == 1)
            try {
                // The change and change-statistic tables share the same two columns, so the same
                // reader and writer shape serves both.
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_CHANGE + "(type TEXT, date TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_CHANGE_STATISTIC + "(type TEXT, date TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_CITY + " (city_id TEXT, city_name TEXT,state_id TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_STATE + " (state_id TEXT, state_name TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_CATEGORY + " (category_id TEXT, category_title TEXT,category_type TEXT,category_text TEXT,category_icon TEXT,category_parent TEXT);");
                db.execSQL("CREATE TABLE IF NOT EXISTS " + TBL_DEPARTMENT + " (department_id TEXT, department_title TEXT);");

            } catch (SQLException e) {

            }
    }

    /**
     * Returns a map from type to date built from every change row; an empty table gives an empty
     * map.
     */
    public HashMap<String, String> getChangeTable() {
        HashMap<String, String> changeTable = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CHANGE, null);
        // moveToFirst is called before the count check so the loop starts on the first row; on an
        // empty cursor the count check skips the loop.
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                // Columns are looked up by name, so the column order in the CREATE statement does
                // not matter; if two rows share a type, the one read later replaces the earlier in
                // the map.
                changeTable.put(cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("date")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return changeTable;
    }

    /**
     * Inserts a single row; repeated calls with the same type add duplicate rows rather than
     * updating.
     */
    public void addChange(String type, String date) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        getWritableDatabase().insert(TBL_CHANGE, null, values);
    }

    /**
     * The delete runs before any insert, then each list element becomes one row in list order;
     * each insert is its own statement, not one transaction.
     */
    public void setChangeTable(List<Change> changeList) {
        getWritableDatabase().delete(TBL_CHANGE, "", null);
        for (int i = 0; i < changeList.size(); i++) {
            addChange(changeList.get(i).getType(), changeList.get(i).getDate());
        }
    }


    /**
     * Same map-building as getChangeTable, but over the change-statistic table that
     * setChangeTableStatistic fills.
     */
    public HashMap<String, String> getChangeStatisticTable() {
        HashMap<String, String> changeTable = new HashMap<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CHANGE_STATISTIC, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                changeTable.put(cursor.getString(cursor.getColumnIndex("type")), cursor.getString(cursor.getColumnIndex("date")));
                cursor.moveToNext();
            }
        }
        cursor.close();
        return changeTable;
    }

    /**
     * Writes one row to the change-statistic table; used by setChangeTableStatistic for each
     * element.
     */
    public void addChangeStatistic(String type, String date) {
        ContentValues values = new ContentValues();
        values.put("type", type);
        values.put("date", date);
        getWritableDatabase().insert(TBL_CHANGE_STATISTIC, null, values);
    }

    /**
     * Delete first, then one addChangeStatistic per element, so the table mirrors the given list
     * in order.
     */
    public void setChangeTableStatistic(List<Change> changeList) {
        getWritableDatabase().delete(TBL_CHANGE_STATISTIC, "", null);
        for (int i = 0; i < changeList.size(); i++) {
            addChangeStatistic(changeList.get(i).getType(), changeList.get(i).getDate());
        }
    }

    /**
     * Reads every department row into a new Department, copying the id and title columns; empty
     * table gives an empty list.
     */
    public List<Department> getDepartmentTable() {
        List<Department> departmentsList = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_DEPARTMENT, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                Department department = new Department();
                department.setDepartmentID(cursor.getString(cursor.getColumnIndex("department_id")));
                department.setDepartmentName(cursor.getString(cursor.getColumnIndex("department_title")));
                departmentsList.add(department);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return departmentsList;
    }

    public void addDepartment(String id, String title) {
        ContentValues values = new ContentValues();
        values.put("department_id", id);
        values.put("department_title", title);
        getWritableDatabase().insert(TBL_DEPARTMENT, null, values);
    }

    /**
     * Runs the delete on the department table, then inserts each department's id and name as one
     * row.
     */
    public void setDepartment(List<Department> departments) {
        getWritableDatabase().delete(TBL_DEPARTMENT, "", null);
        for (int i = 0; i < departments.size(); i++) {
            addDepartment(departments.get(i).getDepartmentID(), departments.get(i).getDepartmentName());
        }
    }

    /**
     * Builds one State per row from state_id and state_name, in the order the cursor returns them.
     */
    public List<State> getStateTable() {
        List<State> states = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_STATE, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                State state = new State();
                state.setState_id(cursor.getString(cursor.getColumnIndex("state_id")));
                state.setState_name(cursor.getString(cursor.getColumnIndex("state_name")));
                states.add(state);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return states;
    }

    public void addState(String id, String name) {
        ContentValues values = new ContentValues();
        values.put("state_id", id);
        values.put("state_name", name);
        getWritableDatabase().insert(TBL_STATE, null, values);
    }

    /**
     * Runs the delete on the state table and re-inserts one row per State in the list.
     */
    public void setStateTable(List<State> states) {
        getWritableDatabase().delete(TBL_STATE, "", null);
        for (int i = 0; i < states.size(); i++) {
            addState(states.get(i).getState_id(), states.get(i).getState_name());
        }
    }

    /**
     * Binds the id as a query argument and reads column 0 of the first row; with several matches
     * the first returned wins, with none the result is null. String.valueOf turns a null id into
     * the text null, which is what gets matched.
     */
    public String getStateNameById(String id) {
        String name = null;
        Cursor cursor = getReadableDatabase().rawQuery("select state_name from " + TBL_STATE + " where state_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Reads every city row, copying the id, name and owning state id into a City.
     */
    public List<City> getCityTable() {
        List<City> cities = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CITY, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                City city = new City();
                city.setCity_id(cursor.getString(cursor.getColumnIndex("city_id")));
                city.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
                city.setState_id(cursor.getString(cursor.getColumnIndex("state_id")));
                cities.add(city);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cities;
    }

    /**
     * Same row mapping as getCityTable but limited to cities whose state_id equals the bound
     * argument, e.g. passing a state's id from getStateTable yields the cities stored under that
     * state.
     */
    public List<City> getCityTableByStateId(String state_id) {
        List<City> cities = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CITY + " where state_id = ?", new String[]{String.valueOf(state_id)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                City city = new City();
                city.setCity_id(cursor.getString(cursor.getColumnIndex("city_id")));
                city.setCity_name(cursor.getString(cursor.getColumnIndex("city_name")));
                city.setState_id(cursor.getString(cursor.getColumnIndex("state_id")));
                cities.add(city);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return cities;
    }

    /**
     * The stateId stored here is what getCityTableByStateId filters on, so it must match a
     * state_id text exactly.
     */
    public void addCity(String id, String name, String stateId) {
        ContentValues values = new ContentValues();
        values.put("city_id", id);
        values.put("city_name", name);
        values.put("state_id", stateId);
        getWritableDatabase().insert(TBL_CITY, null, values);
    }

    /**
     * Runs the delete on the city table, then inserts every city with its state id.
     */
    public void setCityTable(List<City> cities) {
        getWritableDatabase().delete(TBL_CITY, "", null);
        for (int i = 0; i < cities.size(); i++) {
            addCity(cities.get(i).getCity_id(), cities.get(i).getCity_name(), cities.get(i).getState_id());
        }
    }

    /**
     * Returns city_name from the first row whose city_id matches, or null when no row matches.
     */
    public String getCityNameById(String id) {
        String name = null;
        Cursor cursor = getReadableDatabase().rawQuery("select city_name from " + TBL_CITY + " where city_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Reads all category rows, mapping the six columns; category_text is exposed through setText
     * and getText.
     */
    public List<Category> getCategoryTable() {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CATEGORY, null);
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                Category category = new Category();
                category.setId(cursor.getString(cursor.getColumnIndex("category_id")));
                category.setTitle(cursor.getString(cursor.getColumnIndex("category_title")));
                category.setType(cursor.getString(cursor.getColumnIndex("category_type")));
                category.setText(cursor.getString(cursor.getColumnIndex("category_text")));
                category.setIcon(cursor.getString(cursor.getColumnIndex("category_icon")));
                category.setParent(cursor.getString(cursor.getColumnIndex("category_parent")));
                categories.add(category);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return categories;
    }

    /**
     * The description argument is stored in the category_text column, which
     * getCategoryDescriptionById reads back.
     */
    public void addCategory(String id, String title, String type, String description, String icon, String parent) {
        ContentValues values = new ContentValues();
        values.put("category_id", id);
        values.put("category_title", title);
        values.put("category_type", type);
        values.put("category_text", description);
        values.put("category_icon", icon);
        values.put("category_parent", parent);
        getWritableDatabase().insert(TBL_CATEGORY, null, values);
    }

    /**
     * Runs the delete on the category table and re-inserts each category with all six fields.
     */
    public void setCategoryTable(List<Category> categories) {
        getWritableDatabase().delete(TBL_CATEGORY, "", null);
        for (int i = 0; i < categories.size(); i++) {
            addCategory(categories.get(i).getId(), categories.get(i).getTitle(), categories.get(i).getType(), categories.get(i).getText(), categories.get(i).getIcon(), categories.get(i).getParent());
        }
    }

    /**
     * Returns category_title of the first row with the given id, or null when none matches.
     */
    public String getCategoryNameById(String id) {
        String name = null;
        Cursor cursor = getReadableDatabase().rawQuery("select category_title from " + TBL_CATEGORY + " where category_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            name = cursor.getString(0);
        }
        cursor.close();
        return name;
    }

    /**
     * Returns category_text of the first row with the given id, or null when none matches.
     */
    public String getCategoryDescriptionById(String id) {
        String description = null;
        Cursor cursor = getReadableDatabase().rawQuery("select category_text from " + TBL_CATEGORY + " where category_id = ?", new String[]{String.valueOf(id)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            description = cursor.getString(0);
        }
        cursor.close();
        return description;
    }

    /**
     * Matches the given type and also requires category_parent to be the text 0 and category_id
     * not to be the text h100000; a row with the right type but any other parent value is left
     * out.
     */
    public List<Category> getCategoryByType(String type) {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CATEGORY + " where category_type = ? and category_parent = '0' and category_id <> 'h100000'", new String[]{String.valueOf(type)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                Category category = new Category();
                category.setId(cursor.getString(cursor.getColumnIndex("category_id")));
                category.setTitle(cursor.getString(cursor.getColumnIndex("category_title")));
                category.setType(cursor.getString(cursor.getColumnIndex("category_type")));
                category.setText(cursor.getString(cursor.getColumnIndex("category_text")));
                category.setIcon(cursor.getString(cursor.getColumnIndex("category_icon")));
                category.setParent(cursor.getString(cursor.getColumnIndex("category_parent")));
                categories.add(category);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return categories;
    }

    /**
     * Returns every category whose category_parent equals the argument, regardless of type, in
     * cursor order; passing the text 0 returns the same parent level that getCategoryByType reads,
     * without its type and id conditions.
     */
    public List<Category> getCategoryByParent(String parent) {
        List<Category> categories = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select * from " + TBL_CATEGORY + " where category_parent = ?", new String[]{String.valueOf(parent)});
        cursor.moveToFirst();
        if (cursor.getCount() > 0) {
            while (!cursor.isAfterLast()) {
                Category category = new Category();
                category.setId(cursor.getString(cursor.getColumnIndex("category_id")));
                category.setTitle(cursor.getString(cursor.getColumnIndex("category_title")));
                category.setType(cursor.getString(cursor.getColumnIndex("category_type")));
                category.setText(cursor.getString(cursor.getColumnIndex("category_text")));
                category.setIcon(cursor.getString(cursor.getColumnIndex("category_icon")));
                category.setParent(cursor.getString(cursor.getColumnIndex("category_parent")));
                categories.add(category);
                cursor.moveToNext();
            }
        }
        cursor.close();
        return categories;
    }


}
