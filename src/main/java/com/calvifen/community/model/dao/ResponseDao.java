/*
 * Writes and deletes Response rows through ORMLite: a list is saved on the calling thread with
 * per-item logging, clear empties the table, and the thread-scoped clear removes a thread's media
 * before its responses. The media step is raw SQL that reaches media rows through the response
 * table.
 */
package com.calvifen.community.model.dao;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import com.calvifen.community.model.entity.Response;
import com.j256.ormlite.dao.BaseDaoImpl;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.DatabaseTableConfig;

import java.sql.SQLException;
import java.util.ConcurrentModificationException;
import java.util.List;

public class ResponseDao extends BaseDaoImpl<Response, Long> {

    public ResponseDao(Class<Response> dataClass) throws SQLException {
        super(dataClass);
    }

    public ResponseDao(ConnectionSource connectionSource, Class<Response> dataClass) throws SQLException {
        super(connectionSource, dataClass);
    }

    public ResponseDao(ConnectionSource connectionSource, DatabaseTableConfig<Response> databaseTableConfig) throws SQLException {
        super(connectionSource, databaseTableConfig);
    }


    /**
     * Store list of responses in database
     *
     * @param responses modified list of responses
     */
    public void createOrUpdate(@NonNull List<Response> responses) {
        // Each response is saved on its own; SQL errors and a ConcurrentModificationException from
        // one save are logged and the loop continues, and the final log line is written even if
        // some saves failed.
        for (Response response : responses) {
            try {
                createOrUpdate(response);
                Log.v("AUFCOM", "Response '" + response.getResponseId() + "' saved");
            } catch (SQLException e) {
                Log.e("AUFCOM", "Error while saving response instance" + e);
            } catch (ConcurrentModificationException e) {
                Log.e("AUFCOM", "Error while saving responses: " + e);
            }
        }
        Log.i("AUFCOM", "List of responses storage completed");
    }

    /**
     * Clear all entries of this table
     */
    public void clear() throws SQLException {
        DeleteBuilder<Response, Long> deleteBuilder = deleteBuilder();
        PreparedDelete<Response> query = deleteBuilder.prepare();
        delete(query);
    }

    /**
     * Delete the responses of the given thread along with their media
     *
     * @param context unused
     * @param thread  thread whose responses are deleted
     * @throws SQLException if the deletion fails
     */
    public void clear(@NonNull final Context context, @NonNull com.calvifen.community.model.entity.Thread thread) throws SQLException {
        // The subquery finds the ids of this thread's responses through a join with forumThread,
        // so thread id 42 gives "... WHERE T.threadId=42);". Media must go first: once the
        // responses are deleted, the subquery would find nothing and their media would remain.
        String request = "DELETE FROM media WHERE response IN (SELECT R.responseId FROM response AS R LEFT JOIN forumThread AS T ON R.thread=T.threadId WHERE T.threadId=" + thread.getThreadId() + ");";
        Log.i("AUFCOM", "Perform custom SQL request: " + request);
        executeRaw(request);
        DeleteBuilder<Response, Long> deleteBuilder = deleteBuilder();

        // Deletes this thread's response rows through their thread foreign column.
        deleteBuilder.where().eq("thread", thread);
        PreparedDelete<Response> query = deleteBuilder.prepare();
        delete(query);
    }
}
