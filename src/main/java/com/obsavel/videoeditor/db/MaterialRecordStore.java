package com.obsavel.videoeditor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obsavel.videoeditor.gsonentity.Material;

/**
 * The materials of one kind the user has already seen (so they no longer show as new), kept in the
 * "material_record" table by kind and material id.
 */
public class MaterialRecordStore extends SQLiteOpenHelper {

    private final String kind;

    public MaterialRecordStore(Context context, String kind) {
        super(context, "material_record.db", null, 1);
        this.kind = kind;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE material_record (kind TEXT NOT NULL, material_id INTEGER NOT NULL,"
                + " material_name TEXT, PRIMARY KEY (kind, material_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The seen material of this id (id and name only), or null when it was not seen yet. */
    public Material find(int materialId) {
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT material_id, material_name FROM material_record WHERE kind = ? AND material_id = ?",
                new String[]{kind, String.valueOf(materialId)});
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Material material = new Material();
            material.setId(cursor.getInt(0));
            material.setMaterial_name(cursor.getString(1));
            return material;
        } finally {
            cursor.close();
        }
    }

    public void insert(Material material) {
        ContentValues values = new ContentValues();
        values.put("kind", kind);
        values.put("material_id", material.getId());
        values.put("material_name", material.getMaterial_name());
        getWritableDatabase().insertWithOnConflict("material_record", null, values,
                SQLiteDatabase.CONFLICT_REPLACE);
    }
}
