/*
 * Keeps the record of downloaded course videos in one table, VideoDownloadList, inside
 * VideoDownload.db at schema version 2. Each row holds one video with its course details, and
 * downloadState, a text code, drives the workflow. Queries treat 2 as finished,
 * resetPendingDownloads and resumeDownload move 0 or 3 to 1, and markDownloadComplete moves 0 to 2
 * with progress 100. Query methods return open Cursors that the caller owns and should release,
 * for example through closeResources. All access goes through the single helper from getInstance.
 */
package com.zalsaro.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zalsaro.HSApplication;
import com.orhanobut.logger.Logger;

import java.util.List;

/**
 * 视频下载记录的数据库的帮助类
 * */
public class DBHelperVideoDownload extends SQLiteOpenHelper {
    private static DBHelperVideoDownload instance = null;

    private DBHelperVideoDownload(Context context) {
        super(context, "VideoDownload.db", null, 2);
    }

    /**
     * The whole method is synchronized, so the null check and the construction happen under one
     * lock, and concurrent first calls still build a single helper.
     */
    public static synchronized DBHelperVideoDownload getInstance() {
        if (instance == null) {
            synchronized (DBHelperVideoDownload.class) {
                instance = new DBHelperVideoDownload(HSApplication.getAppContext());
            }
        }
        return instance;
    }

    /**
     * 下载视频时,视频信息入库
     * */
    public void insertVideo(String[] str) {
        // str must hold exactly 15 values in the column order of the INSERT below, from userId to
        // file_key. For example, str[6] is bound to videoId and str[13] to downloadState. Values
        // are bound as arguments, not spliced into the SQL.
        SQLiteDatabase db = getReadableDatabase();
        String sql = "INSERT INTO VideoDownloadList(userId, courseId, courseName, courseImage, courseTeacherName, courseVideoNum, videoId, videoPath, videoName, videoImage, videoProgress, videoDuration, videoSize, downloadState, file_key) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
        db.execSQL(sql, str);
    }

    /**
     * 查询下载视频的下载状态是否不为2(下载完毕)
     */
    public Cursor queryUnfinishedVideos() {
        // downloadState has text affinity, so SQLite compares it with the literal 2 as the string
        // '2'. Every row whose state is anything but '2' is returned, sorted by videoName.
        String sql = " SELECT videoId , videoName , videoPath , videoProgress , videoSize , downloadState FROM VideoDownloadList " + "WHERE downloadState != 2 ORDER BY videoName ASC ";
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * 按课程查询下载视频的下载状态是否不为2(下载完毕)
     *
     * @param courseId 课程ID
     */
    public Cursor queryUnfinishedVideosByCourse(String courseId) {
        // Same filter as queryUnfinishedVideos, limited to one course through the bound courseId.
        String sql = " SELECT videoId , videoName , videoPath , videoProgress , videoSize , downloadState FROM VideoDownloadList " + "WHERE downloadState != 2 AND courseId = ? ORDER BY videoName ASC ";
        String[] selectionArgs = {courseId};
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * 删除下载完成的视频
     */
    public void deleteFinishedCourses(List<String> courseIds) {
        // Builds a placeholder group with one ? per course id. For three ids the loop appends ",?"
        // twice, giving "(?,?,?)". The group always holds at least one ?, so its count equals the
        // argument count only for a non-empty list.
        int len = courseIds.size();

        StringBuilder values = new StringBuilder("(?");
        for (int i=0; i < len-1; i++) {
            values.append(",?");
        }
        values.append(")");

        String sql = "courseId IN " + values.toString() + " AND downloadState = 2";

        String[] whereArgs = new String[len];
        for (int i=0; i < len; i++) {
            whereArgs[i] = courseIds.get(i);
        }

        // Only rows of those courses already in state 2 are removed; unfinished downloads of the
        // same courses stay.
        getReadableDatabase().delete(
                "VideoDownloadList",
                sql,
                whereArgs);
    }

    /**
     * 按videoId批量删除视频
     */
    public void deleteVideos(List<String> videoIds) {
        // Builds placeholders the same way as deleteFinishedCourses but adds no state filter, so
        // matching videos are deleted whatever their downloadState.
        int len = videoIds.size();

        StringBuilder values = new StringBuilder("(?");
        for (int i=0; i < len-1; i++) {
            values.append(",?");
        }
        values.append(")");

        String[] whereArgs = new String[len];
        for (int i=0; i < len; i++) {
            whereArgs[i] = videoIds.get(i);
        }

        getReadableDatabase().delete(
                "VideoDownloadList",
                "videoId IN " + values.toString(),
                whereArgs);
    }

    /**
     * 按参数修改视频的下载状态(新状态, 原状态, videoId)
     */
    public void updateDownloadStateWithArgs(String[] str) {
        // str must be ordered new state, old state, videoId to match the three ? in turn. The
        // old-state condition makes this a conditional update: if the row has already left that
        // state, nothing changes.
        String sql = "UPDATE VideoDownloadList SET downloadState =? WHERE downloadState =? AND videoId =? ";
        getReadableDatabase().execSQL(sql, str);
    }

    /**
     * 将指定视频的下载状态从原状态修改为新状态
     */
    public void updateDownloadState(String videoId, String newState, String oldState) {
        String sql = "UPDATE VideoDownloadList SET downloadState =? WHERE downloadState =? AND videoId =? ";
        // Puts the named parameters into placeholder order so callers need not remember it. For
        // example, ("v1", "1", "3") moves video v1 from state 3 to 1.
        String[] whereArgs = {newState, oldState, videoId};
        getReadableDatabase().execSQL(sql, whereArgs);
    }

    /**
     * 查询已经下载完成的课程
     */
    public Cursor queryFinishedCourses() {
        // DISTINCT over the four course columns yields one row per course only while its finished
        // videos carry identical course details. Differing names or images for one courseId give
        // several rows.
        String sql = " SELECT DISTINCT courseId , courseName , courseImage , courseTeacherName FROM VideoDownloadList WHERE downloadState = 2";
        return getReadableDatabase().rawQuery(sql, null);
    }

    /**
     * 根据课程ID,查询VideoDownloadList表中下载完成的视频
     */
    public Cursor queryFinishedVideosByCourse(String courseId) {
        String sql = " SELECT videoId , videoName , videoImage , videoSize , file_key FROM VideoDownloadList WHERE downloadState = 2 AND courseId = ? ORDER BY videoName ASC ";
        String[] selectionArgs = {courseId};
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /***
     * 查询指定ID的视频的信息
     */
    public Cursor queryVideoInfo(String videoId) {
        // videoId has no unique constraint in the table, so the cursor can hold more than one row.
        // It is empty when no row has that id.
        String sql = " SELECT videoName , videoPath , downloadState FROM VideoDownloadList WHERE videoId = ?";
        String[] selectionArgs = {videoId};
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * 查询指定videoId的下载进度
     */
    public Cursor queryVideoProgress(String videoId) {
        String sql = " SELECT videoProgress , videoPath, downloadState FROM VideoDownloadList WHERE videoId =? ";
        String[] selectionArgs = {videoId};
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    /**
     * 更新视频信息
     * @param values 内容
     * @param videoId videoId
     */
    public int updateVideo(ContentValues values, String videoId) {
        String whereClause = "videoId =? ";
        String[] whereArgs = {videoId};
        // Returns the number of rows changed, which is 0 when no row has this videoId. Only the
        // columns present in values are written.
        return getReadableDatabase().update(
                "VideoDownloadList",
                values,
                whereClause,
                whereArgs);
    }

    /**
     * 更新指定视频的下载进度
     */
    public void updateVideoProgress(String videoId, String progress) {
        String sql = "UPDATE VideoDownloadList SET videoProgress =? WHERE videoId =? ";
        // Progress is stored as text, like the other data columns of the table.
        String[] whereArgs = {progress, videoId};
        getReadableDatabase().execSQL(sql, whereArgs);
    }

    /**
     * 将下载状态为0或3的视频重置为1
     */
    public void resetPendingDownloads() {
        String sql = "UPDATE VideoDownloadList SET downloadState =? WHERE downloadState =? OR downloadState =? ";
        // Binds '1', '0' and '3': a row in state 0 or 3 becomes 1, while rows in state 1 or 2 are
        // left as they are.
        String[] whereArgs = {String.valueOf(1), String.valueOf(0), String.valueOf(3)};
        getReadableDatabase().execSQL(sql, whereArgs);
    }

    /**
     * 查询指定课程下已经下载完成的章节ID
     * @param courseId 课程ID
     */
    public Cursor queryFinishedVideoIds(String courseId) {
        String sql = " SELECT videoId  FROM VideoDownloadList WHERE courseId =?  AND downloadState = 2";
        String[] whereArgs = {courseId};
        return getReadableDatabase().rawQuery(sql, whereArgs);
    }

    /**
     * 删除VideoDownloadList表中所有数据
     */
    public void deleteAllVideos() {
        // A null where clause removes every row while keeping the table itself.
        getReadableDatabase().delete("VideoDownloadList", null, null);
    }

    /**
     * 恢复下载
     *
     * @param videoId videoId
     */
    public void resumeDownload(String videoId) {
        // Single-video counterpart of resetPendingDownloads: the state becomes 1 only when it was
        // 0 or 3, so this call never reopens a finished video in state 2.
        String sql = "UPDATE VideoDownloadList SET downloadState = 1 WHERE videoId =? " +
                "AND (downloadState = 0 OR downloadState = 3 ) ";
        String[] whereArgs = {videoId};
        getReadableDatabase().execSQL(sql, whereArgs);
    }

    /**
     * 视频下载完成后更新VideoDownloadList的下载状态为2
     *
     * @param videoId videoId
     */
    public void markDownloadComplete(String videoId) {
        // Binds '2', '0' and the id, so only a row currently in state 0 is finished, and its
        // progress is set to 100 in the same statement. A row in state 1 or 3 is left unchanged by
        // this call.
        String sql = "UPDATE VideoDownloadList SET downloadState =? , videoProgress =100 " + "WHERE downloadState =? AND videoId =? ";
        String[] str = {"2", "0", videoId};
        getReadableDatabase().execSQL(sql, str);
    }

    /**
     * 删除下载的视频
     *
     * @param videoId videoId
     */
    public void deleteVideo(String videoId) {
        // Deletes every row with this videoId, whatever its state.
        String whereClause = "videoId =? ";
        String[] whereArgs = {videoId};
        getReadableDatabase().delete(
                "VideoDownloadList",
                whereClause,
                whereArgs);
    }

    /**
     * Closes the cursor only when it is non-null and still open, and the database only when it is
     * non-null and open, so null or already-closed arguments are tolerated. Closing the database
     * also closes this helper's shared connection; the next getReadableDatabase call opens it
     * again.
     */
    public void closeResources(Cursor cursor, SQLiteDatabase mDb) {
        //安全释放cursor资源
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        //关闭数据库
        if (mDb != null && mDb.isOpen()) {
            mDb.close();
        }
    }

    /**
     * Runs only when VideoDownload.db does not yet exist. Every data column is text with default
     * '0' except downloadState, whose default is 1, so a row inserted without a state starts in
     * state 1.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS VideoDownloadList(" +
                "_id integer primary key autoincrement," +
                "userId varchar(50) not null default '0'," +  //用户ID
                "courseId varchar(10) not null default '0'," +  //课程ID
                "courseName varchar(50) not null default '0'," +  //课程名称
                "courseImage varchar(200) not null default '0'," +  //课程的大图
                "courseTeacherName varchar(50) not null default '0'," +  //老师的名字
                "courseVideoNum varchar(10) not null default '0'," +  //课程视频数
                "videoId varchar(20) not null default '0'," + //视频ID
                "videoPath varchar(200) not null default '0'," + //视频路径
                "videoName varchar(50) not null default '0'," +  //视频名字
                "videoImage varchar(200) not null default '0'," + //小图
                "videoProgress varchar(20) not null default '0'," +  //下载进度
                "videoDuration varchar(20) not null default '0'," +  //视频时长
                "videoSize varchar(20) not null default '0'," + //视频大小
                "downloadState varchar(5) not null default 1," +  //下载状态
                "file_key varchar(32) not null default '0'" +  //文件的file_key
                ")");
        Logger.e("create database");
    }

    /**
     * Rebuilds the table by renaming the old one, creating the new layout and copying rows back
     * with SELECT *,' '. That copy needs the old table to have exactly one column fewer than the
     * new one, in the same order. Each old row then fills the first 15 columns, and file_key
     * receives a single space before the backup table is dropped.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        /*版本升级时,重建VideoDownloadList表并从旧表迁移数据
        */
        if (newVersion > oldVersion) {
            //1.重命名数据库表名
            db.execSQL("ALTER TABLE VideoDownloadList RENAME TO temp_VideoDownloadList");
            //2.创建新的表
            db.execSQL("CREATE TABLE IF NOT EXISTS VideoDownloadList(" +
                    "_id integer primary key autoincrement," +
                    "userId varchar(50) not null default '0'," +  //用户ID
                    "courseId varchar(10) not null default '0'," +  //课程ID
                    "courseName varchar(50) not null default '0'," +  //课程名称
                    "courseImage varchar(200) not null default '0'," +  //课程的大图
                    "courseTeacherName varchar(50) not null default '0'," +  //老师的名字
                    "courseVideoNum varchar(10) not null default '0'," +  //课程视频数
                    "videoId varchar(20) not null default '0'," + //视频ID
                    "videoPath varchar(200) not null default '0'," + //视频路径
                    "videoName varchar(50) not null default '0'," +  //视频名字
                    "videoImage varchar(200) not null default '0'," + //小图
                    "videoProgress varchar(20) not null default '0'," +  //下载进度
                    "videoDuration varchar(20) not null default '0'," +  //视频时长
                    "videoSize varchar(20) not null default '0'," + //视频大小
                    "downloadState varchar(5) not null default 1," +  //下载状态
                    "file_key varchar(32) not null default '0'" +  //文件的file_key
                    ")");
            //3.迁移数据
            db.execSQL("INSERT INTO VideoDownloadList SELECT *,' ' FROM temp_VideoDownloadList");
            //4.删除备份表
            db.execSQL("DROP TABLE temp_VideoDownloadList");
            Logger.e("update database");
        }
    }

}
