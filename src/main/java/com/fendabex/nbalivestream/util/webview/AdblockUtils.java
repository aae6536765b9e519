/*
 * Decides whether a URL requested by the WebView should be blocked, using one lazily created
 * instance that holds three string sets filled at construction: blocked domain fragments, blocked
 * URL keywords and an allow list. isMatch first parses the URL into the m_ fields. It then tests
 * the authority against the domain set and the whole URL against the keyword set, and finally
 * defers to RulesetAdBlockerImpl; the local checks are plain substring tests. Callers test the
 * allow list separately through checkWhiteList, while preLoad and removeAd pass straight through
 * to RulesetAdBlockerImpl.
 */
package com.fendabex.nbalivestream.util.webview;

import com.fendabex.nbalivestream.util.webview.adblock.RulesetAdBlockerImpl;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * WebView 广告屏蔽
 * 如果主地址已经加载出html,并且有广告在html中。采用如下方案：
 * （1）Java 侧取到HTML。然后进行删除广告再重新加载到 WebView中显示。优化：采用JavaScript将广告进行删除处理。
 * 如果广告是在JavaScript内加载进主页面中。则采用遍历域名-黑名单URL的方式来处理。
 */

public class AdblockUtils {

    /**
     * Single instance, created on the first getInstance call.
     */
    private static AdblockUtils Adblock;
    /**
     * analysisUrl fills these on each isMatch call, and checkDomain and checkKeyword read them
     * while ignoring their own url argument, so those checks are only right directly after
     * analysisUrl has run for the same URL.
     */
    private String m_host;
    private String m_host_port;
    private String m_path;
    private String m_query;
    private String m_url;
    /**
     * 域名黑名单
     */
    private Set<String> m_Domains = null;
    /**
     * 关键字 黑名单
     */
    private Set<String> m_Keyword = null;
    /**
     * 白名单
     */
    private Set<String> m_WhiteList = null;

    /**
     * 构造预加载内容
     */
    private AdblockUtils() {
        init();
    }

    private void analysisUrl(String url) {
        try {
            URI uriTemp = null;
            // 开始分析
            m_url = url;
            // m_url is set before parsing, so keyword matching still sees the raw string when the
            // URI constructor throws. On failure only m_host_port is reset, and m_host, m_path and
            // m_query keep the previous URL's values.
            uriTemp = new URI(url);
            String scheme = uriTemp.getScheme();      //协议
            // The authority includes the port, e.g. cdn.example.com:8443, and is null for URIs
            // with no authority part such as data: URLs.
            m_host_port = uriTemp.getAuthority();   //域名+端口号
            m_host = uriTemp.getHost();      // 域名
            m_path = uriTemp.getPath();  //路径
            m_query = uriTemp.getQuery();    //参数
        } catch (URISyntaxException e) {
            m_host_port = null;
            e.printStackTrace();
        }
    }

    /**
     * 域名黑名单
     *
     * @param url
     * @return
     */
    private boolean checkDomain(String url) {
        // 无域名部分的地址（如 data:、blob:）不做域名匹配
        if (m_host_port == null) {
            return false;
        }
        // Substring test on host:port: a key of .example.com matches a.example.com:443 but not
        // example.com, because the leading dot must appear in the authority.
        Iterator<String> it = m_Domains.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // 包含
            if (m_host_port.contains(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 关键字匹配
     *
     * @param url
     * @return
     */
    private boolean checkKeyword(String url) {
        Iterator<String> it = m_Keyword.iterator();
        while (it.hasNext()) {
            String key = it.next();
            // 包含
            if (m_url.contains(key)) {
                return true;
            }
        }
        return false;
    }

    public static AdblockUtils getInstance() {
        // Lazy creation without a lock; the constructor fills all three sets through init.
        if (Adblock == null) {
            Adblock = new AdblockUtils();
        }
        return Adblock;
    }

    private void init() {
        m_Domains = new HashSet<>();
        m_Keyword = new HashSet<>();
        m_WhiteList = new HashSet<>();

        // The three sets are independent, so the order of these calls does not matter; the sets
        // were just created, so the null guards inside these methods do nothing here.
        initDomain();
        initKeyword();
        initWhiteList();
    }

    /**
     * 域名黑名单 ，包含即可
     */
    private void initDomain() {
        if (m_Domains == null)
            m_Domains = new HashSet<>();
        m_Domains.add("horriblygeneratortwinkle.com");
        m_Domains.add("adsco.re");
        m_Domains.add("www.googletagmanager.com");
        m_Domains.add("www.google-analytics.com");
        m_Domains.add("e.dtscout.com");
        m_Domains.add("get.s-onetag.com");
        m_Domains.add("oktobro.com");
        m_Domains.add("obligationsovereign.com");
        m_Domains.add("horaceencampment.com");
        m_Domains.add("dtscout.com");
        m_Domains.add(".s-onetag.com");
        m_Domains.add(".crwdcntrl.net");
        // A HashSet stores a repeated entry only once.
        m_Domains.add(".s-onetag.com");
        m_Domains.add(".lijit.com");
        m_Domains.add(".flogboat.com");
        m_Domains.add(".google.com");
        m_Domains.add(".thehomesail.com");

        m_Domains.add("collabplumify.com");
        m_Domains.add("comasoiling.casa");
        m_Domains.add(".histats.com");  // s4.histats.com
    }

    /**
     * 关键字  黑名单
     */
    private void initKeyword() {
        if (m_Keyword == null)
            m_Keyword = new HashSet<>();
        m_Keyword.add("s4.histats.com/stats");

    }

    /**
     * 检查白名单 可包含  或 相等
     *
     * @param url
     * @return
     */
    public boolean checkWhiteList(String url) {
        // Substring match on the whole unparsed URL; it reads only m_WhiteList, not the per-URL
        // fields that isMatch guards.
        for (String item : m_WhiteList) {
            if (url.contains(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Adds the given entries to the existing domain set rather than replacing it; a null array
     * makes Arrays.asList throw.
     */
    public void initDomain(String[] group) {
        if (m_Domains == null)
            m_Domains = new HashSet<String>();
        // 依数组内容建立SET
        m_Domains.addAll(Arrays.asList(group));
    }

    public void initKeyword(String[] group) {
        if (m_Keyword == null)
            m_Keyword = new HashSet<String>();
        // 依数组内容建立SET
        m_Keyword.addAll(Arrays.asList(group));
    }

    public void initWhiteList() {
        if (m_WhiteList == null) {
            m_WhiteList = new HashSet<String>();
        }
        // Holds host fragment, port and path together, so it can only match as a substring of the
        // full URL, which is how checkWhiteList tests it.
        m_WhiteList.add(".wzcdn264.net:8443/hls");
    }

    /**
     * 判断是否需要屏蔽
     * 1、域名黑名单： 包含 或 相等
     * 2、关键字 ：可包含
     * 3、黑名单规则
     *
     * @param url
     * @return
     */
    public synchronized Boolean isMatch(String url) {
        // The method is synchronized because analysisUrl writes shared fields that the following
        // checks read; without the lock one thread's URL could be checked against another thread's
        // host.
        analysisUrl(url);
        // 判断域名
        if (checkDomain(url)) {
            return true;
        }
        // 判断关键字
        if (checkKeyword(url)) {
            return true;
        }

        // Reached only when neither local list matched.
        return RulesetAdBlockerImpl.getInstance().isMatchesBlacklist(url); //黑名单文件
    }


    /**
     * 预处理
     */
    public void preLoad() {
        RulesetAdBlockerImpl.getInstance().preLoad();
    }


    public String removeAd(String html) {
        return RulesetAdBlockerImpl.getInstance().removeAd(html);
    }

    /**
     * Prints each component of a fixed sample URI to standard output; isMatch does not call it.
     */
    public void test() {
        String tag = "demo";
        URI uri1 = null;
        try {
            String uri = "http://www.demo-site.example/lujing/path.htm?id=10&name=zhangsan&old=24#zuihoude";
            uri1 = new URI(uri);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        String scheme = uri1.getScheme();             //协议
        String schemeSpecificPart = uri1.getSchemeSpecificPart(); //域名+端口号+路径+参数
        String authority = uri1.getAuthority();   //域名+端口号
        String fragment = uri1.getFragment();    // fragment
        String host = uri1.getHost();      // 域名
        int port = uri1.getPort();      //端口号
        String path = uri1.getPath();  //路径
        String query = uri1.getQuery();    //参数

        System.out.print("1-" + tag + "======协议===scheme ==" + scheme + "\n");
        System.out.print("2-" + tag + "======域名+端口号+路径+参数==scheme_specific_part ===" + schemeSpecificPart + "\n");
        System.out.print("3-" + tag + "======域名+端口号===authority ==" + authority + "\n");
        System.out.print("4-" + tag + "======fragment===fragment ==" + fragment + "\n");
        System.out.print("5-" + tag + "======域名===host ==" + host + "\n");
        System.out.print("6-" + tag + "======端口号===port ==" + port + "\n");
        System.out.print("7-" + tag + "======路径===path ==" + path + "\n");
        System.out.print("8-" + tag + "======参数===query ==" + query + "\n");
    }




}
