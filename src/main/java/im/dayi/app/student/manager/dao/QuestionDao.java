/*
 * Stores and queries question data in the local database through the operator inherited from
 * BaseDaoImpl, shared as one lazily created instance. saveQConversation inserts a conversation row
 * and reads back the largest id as its key. getCountByBackupQuestion and deleteBackupQuestion
 * count and remove the question rows whose status is -9. Each method catches DBException, logs it
 * and returns a default instead of throwing.
 */
package im.dayi.app.student.manager.dao;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;

import im.dayi.app.student.core.db.BaseDaoImpl;
import im.dayi.app.student.exception.DBException;
import im.dayi.app.student.model.QConversation;

public class QuestionDao extends BaseDaoImpl {

    /**
     * Created on the first getInstance call and kept from then on; the Context from that first
     * call is the one retained.
     */
    private static QuestionDao instance = null;
    private Context mContext;

    private QuestionDao(Context context) {
        this.mContext = context;
    }

    public static QuestionDao getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null) {
            instance = new QuestionDao(context);
        }
        return instance;
    }

    //==================================================================================
    //
    //                              question
    //
    //==================================================================================

    public Long saveQConversation(Long qId, Long lastConversationId, QConversation qConversation) {

        // Stays null when the insert or the read-back throws, or when the max(id) query returns no
        // rows, so callers must handle a null key.
        Long key = null;
        Cursor cur = null;

        try {

            StringBuilder sb = new StringBuilder();
            sb.append("INSERT INTO question_conversation(remote_id,question_id,q_id,src,ctime,student_id,teacher_id,ctype,text,pic,pic2,pic_thumbnail,pic_thumbnail2,video,video_poster,video_len,audio,audio_len,status,post_state) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

            // Order must match the column list above one for one; qId fills q_id, the third
            // column, between the model's question id and src.
            Object[] param = new Object[]{qConversation.getRemoteId(), qConversation.getQuestionId(), qId, qConversation.getSrc(),
                    qConversation.getCtime(), qConversation.getStudentId(), qConversation.getTeacherId(), qConversation.getCtype(),
                    qConversation.getText(), qConversation.getPic(), qConversation.getPic2(), qConversation.getPicThumbnail(),
                    qConversation.getPicThumbnail2(), qConversation.getVideo(), qConversation.getVideoPoster(), qConversation.getVideoLen(),
                    qConversation.getAudio(), qConversation.getAudioLen(),
                    qConversation.getStatus(), qConversation.getPostState()};

            getDBOperator().execQuery(sb.toString(), param);

            // The new row's key is taken as the largest id in the table after the insert, not from
            // the insert call itself.
            sb = new StringBuilder();
            sb.append("SELECT max(id) as id FROM question_conversation");

            cur = getDBOperator().openQuery(sb.toString(), null);
            if (cur != null && cur.getCount() > 0) {
                key = cur.getLong(cur.getColumnIndex("id"));
            }

        } catch (DBException e) {
            Log.e(tag, "---database error---");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
        return key;
    }

    public int getCountByBackupQuestion() {
        Cursor cur = null;
        int count = 0;

        try {
            StringBuilder sb = new StringBuilder();
            // The limit clause applies to the single row that count(*) yields, so the result is
            // the total number of status -9 rows, or 0 if the query throws.
            sb.append("SELECT count(*) FROM question ")
                    .append("where status = -9")
                    .append(" order by id desc limit 0,1");
            cur = getDBOperator().openQuery(sb.toString(), null);
            count = cur.getInt(cur.getColumnIndex("count(*)"));
        } catch (DBException e) {
            Log.e(tag, "---database error---");
        } finally {
            if (cur != null) {
                cur.close();
            }
        }

        return count;
    }

    public void deleteBackupQuestion() {
        try {
            StringBuilder sb = new StringBuilder();
            // Removes the same rows that getCountByBackupQuestion counts; a failure is only
            // logged, so the caller gets no signal.
            sb.append("delete from question where status = -9");
            getDBOperator().openQuery(sb.toString(), null);
        } catch (DBException e) {
            Log.e(tag, "---database error---");
        }
    }


}
