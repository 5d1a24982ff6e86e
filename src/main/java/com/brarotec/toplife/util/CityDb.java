/*
 * Builds a SQLite file with a province table and a city table from city.csv, only if the file does
 * not exist yet. Each CSV line gives one province row plus one city row per remaining field, all
 * written in one transaction.
 */
package com.brarotec.toplife.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

/** Builds the city database that ChooseProvinceActivity opens, from the assets' city.csv. */
public class CityDb {

	/** Each line of city.csv: ProvinceID,ProvinceName,City,City... */
	public static void install(Context context) {
		File file = new File(context.getFilesDir() + "city.db");
		// An existing file means the build already ran, so nothing is reread.
		if (file.exists()) {
			return;
		}
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// All inserts share one transaction, so a failed read commits none of them.
		db.beginTransaction();
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(
					context.getAssets().open("city.csv"), "UTF-8"));
			db.execSQL("CREATE TABLE province (ProvinceID INTEGER, ProvinceName TEXT)");
			db.execSQL("CREATE TABLE city (CityName TEXT, ProvinceID INTEGER)");
			String line;
			while ((line = in.readLine()) != null) {
				// A line "1,P,A,B" gives province (1, P) and cities (A, 1) and (B, 1); fields 0
				// and 1 are assumed present.
				String[] f = line.split(",");
				db.execSQL("INSERT INTO province VALUES (?, ?)", new Object[] { f[0], f[1] });
				for (int i = 2; i < f.length; i++) {
					db.execSQL("INSERT INTO city VALUES (?, ?)", new Object[] { f[i], f[0] });
				}
			}
			in.close();
			// Reached only after every line is read; an IOException skips it, so endTransaction
			// rolls everything back.
			db.setTransactionSuccessful();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, committing or rolling back and then closing the
			// database.
			db.endTransaction();
			db.close();
		}
	}
}
