package com.meltarel.checkprice.DB

import android.content.Context
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Runs only when the database file is first created, not on open or migration.
 */
class PrepopulateRoomCallback(private val context: Context) : RoomDatabase.Callback() {
    override fun onCreate(db: SupportSQLiteDatabase) {
        super.onCreate(db)
        // onCreate runs on Room's thread and must not block, so seeding runs in a detached IO
        // coroutine whose failures are dropped here (the loading screen retries).
        CoroutineScope(Dispatchers.IO).launch {
            runCatching { prePopulateDbVersion(context) }
        }
    }
}
