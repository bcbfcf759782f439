/*
 * Sorts an app into one category by keyword matching on its name and filters App lists by that
 * category. getCategory tests keyword groups in a fixed order and returns the first group that
 * hits, falling back to 工具; filterByCategory runs it for every app.
 */
package com.beldevex.store;

import java.util.ArrayList;
import java.util.List;

public class CategoryHelper {

    /**
     * The first entry passes everything through in filterByCategory; the other eight are exactly
     * the labels getCategory can return.
     */
    public static final String[] CATEGORIES = {"全部", "影音", "音乐", "工具", "生活", "社交", "新闻", "游戏", "教育"};

    private static final String[] VIDEO_KEYWORDS = {"视频", "电影", "电视", "直播", "播放器", "爱奇艺", "优酷", "腾讯视频", "哔哩哔哩", "bilibili", "抖音", "快手", "红果", "南瓜", "影视", "短剧", "芒果", "搜狐", "乐视", "PPTV", "暴风"};
    private static final String[] MUSIC_KEYWORDS = {"音乐", "听歌", "K歌", "k歌", "网易云", "QQ音乐", "酷狗", "酷我", "全民K歌", "唱吧", "咪咕", "汽水", "波点", "echo"};
    private static final String[] TOOL_KEYWORDS = {"工具", "清理", "文件", "浏览器", "输入法", "天气", "日历", "计算器", "扫描", "翻译", "X浏览器", "uc", "夸克", "搜狗", "百度", "360", "wifi", "万能钥匙", "测速", "解压", "压缩", "截图", "录屏", "遥控"};
    private static final String[] LIFE_KEYWORDS = {"生活", "外卖", "购物", "地图", "导航", "打车", "支付", "淘宝", "京东", "拼多多", "美团", "饿了么", "滴滴", "高德", "百度地图", "支付宝", "微信支付", "携程", "去哪儿", "大众点评", "闲鱼", "转转"};
    private static final String[] SOCIAL_KEYWORDS = {"社交", "聊天", "交友", "微信", "QQ", "qq", "微博", "小红书", "知乎", "豆瓣", "陌陌", "探探", "soul", "钉钉", "企业微信", "飞书", "telegram", "discord"};
    private static final String[] NEWS_KEYWORDS = {"新闻", "资讯", "头条", "日报", "腾讯新闻", "网易新闻", "今日头条", "新浪", "搜狐新闻", "凤凰", "澎湃", "界面", "36氪", "虎嗅", "知乎日报"};
    private static final String[] GAME_KEYWORDS = {"游戏", "手游", "棋牌", "益智", "冒险", "传奇", "王者", "和平", "原神", "崩坏", "阴阳师", "梦幻西游", "大话西游", "斗地主", "麻将", "消消乐", "酷跑", "赛车", "射击"};
    private static final String[] EDU_KEYWORDS = {"教育", "学习", "考试", "英语", "单词", "课程", "网课", "作业帮", "小猿", "猿辅导", "学而思", "网易公开课", "腾讯课堂", "慕课", "中国大学", "百词斩", "扇贝", "有道", "金山词霸"};

    /**
     * Group order breaks ties: "百度地图" contains "百度" from the tool list and so is tool, never life,
     * and "知乎日报" hits 知乎 in social before news.
     */
    public static String getCategory(String appName) {
        // Null or empty names land in the same fallback as names that match nothing.
        if (appName == null || appName.isEmpty()) return "工具";
        String name = appName.toLowerCase();

        if (match(name, VIDEO_KEYWORDS)) return "影音";
        if (match(name, MUSIC_KEYWORDS)) return "音乐";
        if (match(name, TOOL_KEYWORDS)) return "工具";
        if (match(name, LIFE_KEYWORDS)) return "生活";
        if (match(name, SOCIAL_KEYWORDS)) return "社交";
        if (match(name, NEWS_KEYWORDS)) return "新闻";
        if (match(name, GAME_KEYWORDS)) return "游戏";
        if (match(name, EDU_KEYWORDS)) return "教育";

        return "工具";
    }

    /**
     * Name and keyword are both lowercased, so Latin letters match in any case, e.g. "Bilibili"
     * matches "bilibili"; a hit anywhere in the name counts.
     */
    private static boolean match(String name, String[] keywords) {
        for (String kw : keywords) {
            if (name.contains(kw.toLowerCase())) return true;
        }
        return false;
    }

    public static List<App> filterByCategory(List<App> apps, String category) {
        // For the all value or null the input list itself is returned, not a copy; otherwise a new
        // list keeps input order.
        if (category == null || category.equals("全部")) return apps;
        List<App> filtered = new ArrayList<>();
        for (App app : apps) {
            if (getCategory(app.getName()).equals(category)) {
                filtered.add(app);
            }
        }
        return filtered;
    }
}
