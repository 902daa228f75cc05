/*
 * SQLite helper for one table that stores blacklisted app labels, each with an integer id. The
 * table is created when the database file is first opened. Insert and delete each open a writable
 * connection, run one statement with bound arguments, and close it. The read method returns an
 * open cursor over all rows, which the caller has to close.
 */
package com.gallavo;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class bbdd extends SQLiteOpenHelper{

    private static String name = "BD_GallaVo"; //Nombre de la base de datos
    private static int version = 1; // Numero de version de DB
    private static SQLiteDatabase.CursorFactory factory = null; //Fabrica del cursor

    protected static String TableListaNegra = "ListaNegra";

    /**
     * There is no key or uniqueness constraint, so the same label can be stored more than once
     * with different ids.
     */
    private String SQLCreateListaNegra="CREATE TABLE "+ TableListaNegra +" (id_ListaNegra INT, App VARCHAR(1000)) ";




    public bbdd (Context context){
        super (context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(SQLCreateListaNegra);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int version_old, int version_new) {

    }


// TABLA LISTA NEGRA

    public void insertarAPPListaNegra(int id_ListaNegra, String App){
        SQLiteDatabase bd = getWritableDatabase();
        if (bd != null){
            Log.d("SQL","INSERT INTO " + TableListaNegra + " (id_ListaNegra, App)  VALUES("+id_ListaNegra +", '"+App+"') ");
            // Values are passed as bind arguments, so labels containing quotes are stored as
            // written.
            bd.execSQL("INSERT INTO " + TableListaNegra + " (id_ListaNegra, App)  VALUES(?, ?) ",
                    new Object[]{id_ListaNegra, App});
            bd.close();
        }
    }


    public void EliminarAPPListaNegra(String App){
        SQLiteDatabase bd = getWritableDatabase();
        if (bd != null){
            Log.d("SQL","DELETE FROM "+ TableListaNegra +" WHERE App='"+App+"'");
            bd.execSQL("DELETE FROM "+ TableListaNegra +" WHERE App=?", new Object[]{App});
            bd.close();
        }
    }


    /**
     * Column order is id then App; callers read the label from index 1.
     */
    public Cursor leerAppsListaNegra(){
        SQLiteDatabase bd = getReadableDatabase();

        return bd.rawQuery("SELECT id_ListaNegra, App" +
                " FROM " + TableListaNegra,null);

    }




}
