/*
 * Built-in display data for student testimonials: twenty name labels, comment texts, date labels
 * and avatar drawables held as static arrays. Each array has 20 entries, so valid indexes run from
 * 0 to 19, and any added entry has to go into all four at the same position.
 */
package im.dayi.app.student.manager.helper;

import im.dayi.app.student.R;

// 学生评价展示数据，各数组按下标一一对应
public class StudentDataConstants {
    /**
     * Display labels only; nothing here is looked up by name.
     */
    public static final String[] names = {
            "学员01",
            "学员02",
            "学员03",
            "学员04",
            "学员05",
            "学员06",
            "学员07",
            "学员08",
            "学员09",
            "学员10",
            "学员11",
            "学员12",
            "学员13",
            "学员14",
            "学员15",
            "学员16",
            "学员17",
            "学员18",
            "学员19",
            "学员20"
    };
    public static final String[] comments = {
            "@A老师：超级耐心哒，语气很温和让人忍不住亲近~(\u0e51\u2022\u0300\u3142\u2022\u0301)\u0648\u2727",
            "@B老师：想死姐姐了～上课的感觉太好了，以后都不想留校了，每周我都要回家上课～",
            "@C老师：多费劳心，至纫公谊，已明错因，订正良久。",
            "@D老师：小D姐姐好可爱好可爱啊^O^而且声音超萌哒！萌萌哒小姐姐！",
            "@E老师：E老师课上很有趣生动哟~是个小逗比2333~数学讲得超级棒哦！厌恶数学的孩子快来戳她~",
            "@F老师：老师的解答很特别吖，不会直接就把答案给我，而是涉及一些与它相关的东西，然后再解答，很喜欢老师的解答方式，谢谢老师~",
            "@G老师：谢谢，寡人定当好好学习，将来报效祖国",
            "@H老师：老师您就像蜡烛燃烧自己照亮别人。加油老师！你要做最好的！",
            "@I老师：感觉棒棒哒~讲课和解答题目都一样的专业！很多东西我很慢才能领悟，但哥哥的思路就很清晰！好喜欢这个哥哥◠‿◠下次一定要约约约~~~~~~",
            "@J老师：人帅对学生又好，又温柔，又腻害， 又是个学霸， 又讲得好，又细心，又是研究生。老师真的棒棒的。",
            "@K老师：棒棒哒 →_→不愧称为学神 连语文都可以这么棒(≧▽≦) 作文的技巧 与实战 文言文的注释与翻译更是独有见解(≧ω≦)",
            "@L老师：哦，原来如此！明天数学考试有救了！！⊙▽⊙",
            "@M老师：谢谢老师(*∩_∩*)好有耐心，收下我的膝盖，么么哒(\u0e51\u2022\u0e31\u0e47\u03c9\u2022\u0e47\u0e31\u0e51)，5星好评~",
            "@N老师：谨蒙诲教，疑或冰释，胜似春风甘霖灌顶，令弟心中之枯萎百花有如齐放之艳丽。多费劳心，至纫公谊",
            "@O老师：谢谢老师！ 思路清晰，反馈速度极快，谢谢老师！",
            "@P老师：第一次使用这个软件上传的第一道题目，只过了三分钟就有老师帮解答了，而且老师很热心，棒棒哒(๑´ω`๑)",
            "@Q老师：讲得太好了，老师在晚上12点还在细心地为我讲题！！大赞\\(≧▽≦)！",
            "@R老师：谢谢老师 \\^O^/御用专师 感激不尽",
            "@S老师：好评：虽然我还没完全消化解题过程，但是已经迫不及待地给个赞了...简直完美~最重要的还有字迹也很赞",
            "@T老师：老师超级超级超级赞！！讲课氛围很轻松！又超级耐心，她会一点点提醒你注意的点！ 超级爱老师~"
    };
    /**
     * Stored as ready-made display strings with a leading "- " and never parsed. They are not in
     * date order, so order comes from the index alone.
     */
    public static final String[] dates = {
            "- 2015.08.10",
            "- 2015.10.04",
            "- 2015.10.14",
            "- 2015.02.14",
            "- 2015.04.10",
            "- 2015.10.11",
            "- 2015.10.02",
            "- 2015.07.23",
            "- 2015.09.26",
            "- 2015.07.17",
            "- 2015.08.10",
            "- 2015.10.21",
            "- 2015.10.21",
            "- 2015.10.18",
            "- 2015.10.20",
            "- 2015.10.20",
            "- 2015.10.09",
            "- 2015.10.18",
            "- 2015.10.21",
            "- 2015.10.06"
    };
    /**
     * Resource ids from the generated R class, set at build time. Each must name an existing
     * drawable, or the build fails.
     */
    public static final int[] headIcons = {
            R.drawable.head_01,
            R.drawable.head_02,
            R.drawable.head_03,
            R.drawable.head_04,
            R.drawable.head_05,
            R.drawable.head_06,
            R.drawable.head_07,
            R.drawable.head_08,
            R.drawable.head_09,
            R.drawable.head_10,
            R.drawable.head_11,
            R.drawable.head_12,
            R.drawable.head_13,
            R.drawable.head_14,
            R.drawable.head_15,
            R.drawable.head_16,
            R.drawable.head_17,
            R.drawable.head_18,
            R.drawable.head_19,
            R.drawable.head_20
    };
}
