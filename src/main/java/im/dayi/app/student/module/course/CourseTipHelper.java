/*
 * Picks one of six course-tip background drawables at random.
 */
package im.dayi.app.student.module.course;

import im.dayi.app.student.R;

import java.util.Random;

public class CourseTipHelper {

    public static int generateRandomCourseTipBgRes() {
        int bgRes = 0;

        Random random = new Random();
        // nextInt(6) already returns 0 to 5, so "% 6" changes nothing. Each color has an equal 1/6
        // chance.
        int randomValue = random.nextInt(6) % 6;

        switch (randomValue) {
            case 0:
                bgRes = R.drawable.course_tip_blue;
                break;
            case 1:
                bgRes = R.drawable.course_tip_green;
                break;
            case 2:
                bgRes = R.drawable.course_tip_orange;
                break;
            case 3:
                bgRes = R.drawable.course_tip_pink;
                break;
            case 4:
                bgRes = R.drawable.course_tip_wine;
                break;
            // Case 5 shares the default branch, so bgRes never stays 0.
            case 5:
            default:
                bgRes = R.drawable.course_tip_yellow;
                break;
        }

        return bgRes;
    }
}
