/*
 * Serves auction-result searches over HTTP GET. The keyword parameter is normalized and rewritten
 * into a MySQL boolean full-text expression, and the timeRange parameter selects one table plus a
 * server and database number. ExecSql then runs each query twice: once to measure time and once to
 * fetch rows. The fetched rows and the keyword are checked against category codes and an NG word
 * list, and the result decides which ad blocks CommonHtml prints around a paged table of 20 rows.
 * After the page is written the search is logged, and any exception inside the main try becomes a
 * logged error row and a redirect to the error page.
 */
package garsavio;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import toolb.CommonHtml;
import toolb.ExecSql;

import util.CrawlTool;

/**
 * 検索処理を行います。パラメータ sortCol は落札価格 aucFinishPrice か
 * 落札日時 aucFinishDate。タイムレンジ latestの場合は最近2ヶ月 2018などの場合は1年
 *
 */
public class Search extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    /**
     * Runs every SQL statement here (timing runs, row fetches, image-flag updates and
     * searchKeyword log inserts), each routed by the server and database numbers picked from
     * timeRange.
     */
    ExecSql execSql;
    /**
     * Fetches an auction thumbnail and sends it on; used only when a year-table row has no
     * stored-image decision yet.
     */
    CrawlTool crawlTool;
    /**
     * Each entry is used as a regular-expression fragment in matches and replaceAll, so
     * metacharacters in an entry act as regex syntax; the list is reassigned at the start of every
     * doGet on this shared servlet instance.
     */
    ArrayList<String> ngWords;
    /**
     * Supplies the NG word list, the image status check and every shared HTML fragment: head,
     * header, ads, side menu, no-result content and page bottom.
     */
    CommonHtml commonHtml = new CommonHtml();

    /**
     * Creates one ExecSql and one CrawlTool per servlet instance, so every request handled by this
     * instance uses the same two objects.
     */
    public Search()
    {
        super();
        this.execSql = new ExecSql();
        this.crawlTool = new CrawlTool();
    }// end of constructor

    // HTML出力用に特殊文字をエスケープ
    private static String escapeHtml(final String text)
    {
        // The ampersand is replaced first so the entities produced by the later replacements are
        // not escaped again, e.g. a<b&c becomes a&lt;b&amp;c; single quotes pass through
        // unchanged, and this class puts the output only into element text or double-quoted
        // attributes.
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Requires the keyword parameter. Every path ends in a redirect, a rendered error page or a
     * rendered result page, and each returns right after so nothing more is written to the
     * response.
     */
    public void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException
    {
        // 3桁ごとに「,」区切り (DecimalFormat はスレッドセーフでないのでリクエストごとに作る)
        final DecimalFormat formatter = new DecimalFormat("#,###");
        // Reused first for the timing rows and then for the result rows; each row is a list of
        // column values as strings, indexed in the order of the select list.
        ArrayList<ArrayList<String>> aucResultList = new ArrayList<ArrayList<String>>();

        // キーワード,カテゴリ,検索日時,期限,結果数,処理時間
        String keyword = "";
        String keywordJapaneseName = "";
        // URL-encoded form of the normalized keyword, used in every pagination and sort link and
        // in the error redirects.
        String keywordUrlEncode = "";
        // Full-text expression built from the keyword parts and sent inside a single-quoted
        // literal in the against clause.
        String searchKeyword = "";
        // Normalized keyword with its + and - signs kept, written to the searchKeyword log table.
        String searchKeywordInsert = "";
        String sqlStr = "";
        // Only ever aucFinishDate or aucFinishPrice after parsing (and sortMode only desc or asc),
        // because both are concatenated into the order by clause and into the links.
        String sortCol = "";
        String sortMode = "";
        String timeRange = "";
        String timeRangeJapanese = "";

        // 使用するテーブル名
        String targetTable = "";

        // 使用するサーバ、データベース
        int targetServer = 0;
        // Together with targetServer, chooses where ExecSql sends each query; the pair is fixed
        // per timeRange branch.
        int targetDB = 0;

        // 頻出キーワード
        String firstKeyword = "";
        String secondKeyword = "";
        // Copy of the normalized keyword that is split into space-separated parts.
        String baseKeyword = "";

        // キーワードのNGワード判定
        boolean isAdult = false;

        // ログのcategory列に記録される値
        boolean isSide = false;

        // リンクページの場合 true
        boolean isLinkPage = false;

        // 画像NO-IMAGEの判定
        boolean isAvailableThumImage = true;

        // キーワードが不適切か判定
        boolean keywordIsCorrect = true;

        // viewRangeは検索結果の表示範囲
        int viewRange = 0;

        // カテゴリセレクトボックスで選択された件数 ここから先はこの件数の範囲内で検索と表示を行う
        int recordCount = 0;

        // 実際の検索結果の件数
        int totalRecordCount = 0;

        // Number of 20-row pages across recordCount, rounded up.
        int pageCount = 0;

        // 現在のページ番号
        int nowPage = 0;

        // 表示ページ ループ用変数
        int beforePageCount = 0;

        // 最終ページの件数を求める際に使う変数
        int remain = 0;

        // ページ表示用のループカウント数
        int roopCount = 0;

        // Space-separated parts of the keyword; the first part also becomes firstKeyword.
        String[] keywordParts = null;
        // Text that triggered the NG flag, or a category marker; printed only inside a trailing
        // HTML comment.
        String hitNgWord = "";

        // Elapsed time reported by the id-query timing run; sqlTime2 later holds the same for the
        // page query.
        String sqlTime = "";

        Iterator<ArrayList<String>> resultIterator = null;

        // Loaded before the try block, so a failure while loading the list is not handled by the
        // catch below and propagates out of doGet.
        ngWords = commonHtml.getNGWord();

        try
        {

            // ①URLパラメータでキーワードが指定されているか判定
            if (request.getParameter("keyword") == null)
            {
                // Only an absent parameter redirects to the top page; an empty keyword continues
                // and is rejected by the length check.
                response.sendRedirect("/");
                return;
            }

            // 頻出キーワードの初期化
            firstKeyword = "dummyKeyword";
            // Placeholders passed to getList1Col and getList when the keyword gives no qualifying
            // second part.
            secondKeyword = "dummyKeyword";

            // ②キーワードの取得とエンコード処理
            if (request.getParameter("keyword") != null)
            {
                keyword = request.getParameter("keyword").toString().trim();
                // Reinterprets the ISO-8859-1 bytes of the value as UTF-8, which restores
                // multibyte text when the container decoded the query as ISO-8859-1, e.g. Ã©
                // becomes é.
                keyword = new String(keyword.getBytes("iso-8859-1"), "UTF-8");

                // Turns + into a space and %XX sequences into characters; a malformed sequence
                // such as % followed by non-hex characters throws IllegalArgumentException, which
                // the outer catch turns into the error redirect.
                keyword = URLDecoder.decode(keyword, "UTF-8");

                // %が複数残っている場合は多重エンコードとみなして更にデコード
                if (keyword.matches(".*%.*%.*"))
                {
                    // Text still reading %E3%81%82 at this point becomes あ on this call and is
                    // left unchanged by the second call.
                    keyword = URLDecoder.decode(keyword, "utf-8");
                    keyword = URLDecoder.decode(keyword, "utf-8");
                }

                // Backslash and the grouping, truncation and quote characters are swapped for
                // full-width look-alikes, so they reach the search literal as ordinary characters
                // rather than as operators or string delimiters.
                keyword = keyword.replaceAll("[\\\\]", "￥");
                // Full-width spaces become ASCII spaces so the split below treats them as
                // separators.
                keyword = keyword.replaceAll("　", " ");
                // A single pass, so a run of three spaces becomes two and the split below then
                // yields an empty part.
                keyword = keyword.replaceAll("  ", " ");
                keyword = keyword.replaceAll("\\(", "（");
                keyword = keyword.replaceAll("\\)", "）");
                keyword = keyword.replaceAll("\\*", "＊");
                keyword = keyword.replaceAll("\\'", "’");
                keyword = keyword.replaceAll("\"", "”");

                // Captured after all replacements, so the log row matches what was actually
                // searched.
                searchKeywordInsert = keyword;

                // 全文検索用キーワード--------------------------------------
                searchKeyword = "";
                baseKeyword = keyword;

                // 頻出キーワードチェック用
                keywordParts = null;
                // A keyword that began with a full-width space keeps a leading ASCII space here,
                // because trim ran before that conversion, so its first part is empty.
                keywordParts = baseKeyword.split(" ");
                firstKeyword = keywordParts[0];

                // A second part is taken only when it is longer than two characters; otherwise
                // secondKeyword stays the placeholder.
                if (keywordParts.length > 1 && keywordParts[1].length() > 2)
                {
                    secondKeyword = keywordParts[1];
                }

                // Each part loses every + and its leading - signs. The minus is put back only for
                // parts after the first, so the first term is never excluded: camera -case stays
                // camera -case, while -camera lens becomes camera lens.
                for (int i = 0; i < keywordParts.length; i++)
                {
                    String tmp = keywordParts[i].replaceAll("\\+", "");

                    boolean minor = false;

                    for (int j = 0; j < tmp.length(); j++)
                    {
                        if (tmp.substring(0, 1).equals("-"))
                        {
                            minor = true;
                            tmp = tmp.replaceFirst("-", "");
                        } else
                        {
                            /*
                             * 最初のキーワード以外でマイナス設定がされている場合マイナス演算子復活
                             */
                            if (minor && i != 0)
                            {
                                tmp = "-" + tmp;
                            }
                            break;
                        }
                    }

                    // Every part, including empty ones, is followed by a space, so the expression
                    // always ends with a trailing space.
                    searchKeyword = searchKeyword + tmp + " ";
                }

                searchKeyword = searchKeyword.replaceAll("\\'", "’");
                // Prefix placed ahead of the terms, e.g. camera -case yields *D+ camera -case with
                // a trailing space.
                searchKeyword = "*D+ " + searchKeyword;

                // -------------------------------

            } else
            {
                keyword = "";
            }

            // Display copy of the keyword; it is printed through escapeHtml in the result header
            // and passed as is to the CommonHtml helpers.
            keywordJapaneseName = keyword;

            // Spaces become + and multibyte characters become %XX triplets, e.g. camera lens
            // becomes camera+lens.
            keywordUrlEncode = URLEncoder.encode(keyword, "UTF-8");

            // キーワードの妥当性チェック
            if (keyword.length() < 3
                    || keywordParts[0].length() == 1 && keyword.length() < 7 && keyword.length() > 30)
            {
                // keywordParts is always set when this check runs, because the branch above runs
                // for every present parameter; a normalized keyword under three characters, such
                // as ab, ends up here.
                keywordIsCorrect = false;
            }

            // One exact keyword is also rejected.
            if (keywordJapaneseName.equals("ア バ リト"))
            {
                keywordIsCorrect = false;
            }

            if (!keywordIsCorrect)
            {
                // errorNum=1 marks a rejected keyword; the encoded keyword is carried along so the
                // error page can show it.
                response.sendRedirect("/error?errorNum=1" + "&keyword=" + keywordUrlEncode);
                return;
            }

            // ③ソート順取得
            if (request.getParameter("sortCol") != null)
            {
                // Any sortCol value other than aucFinishDate selects price order.
                if (request.getParameter("sortCol").equals("aucFinishDate"))
                {
                    sortCol = "aucFinishDate";
                } else
                {
                    sortCol = "aucFinishPrice";
                }

                // sortMode is read only when sortCol is present; a missing mode means descending,
                // and any value but desc means ascending.
                if (request.getParameter("sortMode") != null)
                {
                    if (request.getParameter("sortMode").equals("desc"))
                    {
                        sortMode = "desc";
                    } else
                    {
                        sortMode = "asc";
                    }
                } else
                {
                    sortMode = "desc";
                }

            } else
            {
                // デフォルトのソート順
                sortCol = "aucFinishDate";
                // Without sortCol, the newest finish date comes first and any sortMode parameter
                // is ignored.
                sortMode = "desc";
            }

            // ④viewRangeの取得
            if (request.getParameter("viewRange") == null)
            {
                viewRange = 0;
            } else
            {
                try
                {
                    // Offset of the first row on the page; the pagination links always produce
                    // multiples of 20.
                    viewRange = Integer.parseInt(request.getParameter("viewRange"));
                } catch (final NumberFormatException e)
                {
                    // Non-numeric input falls back to the first page instead of failing the
                    // request.
                    viewRange = 0;
                }

                // 範囲外の指定は先頭に戻す
                if (viewRange > 100)
                {
                    // Offsets above 100 reset to 0, since at most 100 matches are ever paged
                    // through.
                    viewRange = 0;
                }
            }

            // 期間指定の取得 未指定はlatest
            if (request.getParameter("timeRange") == null)
            {
                // A missing timeRange selects the recent table.
                timeRange = "latest";
            } else
            {
                timeRange = request.getParameter("timeRange").toString();
            }

            /*
             * 2019年 /2018年 ~2009年 最新データ
             */
            if (timeRange.matches("2019.*")) // 2019年落札分
            {
                // Prefix match: any value starting with 2019 picks this branch, and timeRange is
                // rewritten to the bare year so the links carry a clean value. Values starting
                // with none of the listed years, latest included, fall through to the final
                // branch.
                targetServer = 10;
                // Every year table lives on server 10, and the database number groups the years: 1
                // for 2009 to 2011, 2 for 2012 to 2014, 3 for 2015 to 2017 and 4 for 2018 and
                // 2019.
                targetDB = 4;
                targetTable = "aucFinished2019";
                // isLinkPage is true only here and in the recent branch; it turns images and
                // titles into links to the auction url.
                isLinkPage = true;
                timeRange = "2019";
                timeRangeJapanese = "2019年";

            } else if (timeRange.matches("2018.*")) // 2018年落札分
            {
                targetServer = 10;
                targetDB = 4;
                targetTable = "aucFinished2018";
                isLinkPage = false;
                timeRange = "2018";
                timeRangeJapanese = "2018年";

            } else if (timeRange.matches("2017.*"))
            {
                targetServer = 10;
                targetDB = 3;
                targetTable = "aucFinished2017";
                isLinkPage = false;
                timeRange = "2017";
                timeRangeJapanese = "2017年";

            } else if (timeRange.matches("2016.*"))
            {
                targetServer = 10;
                targetDB = 3;
                targetTable = "aucFinished2016";
                isLinkPage = false;
                timeRange = "2016";
                timeRangeJapanese = "2016年";

            } else if (timeRange.matches("2015.*"))
            {
                targetServer = 10;
                targetDB = 3;
                targetTable = "aucFinished2015";
                isLinkPage = false;
                timeRange = "2015";
                timeRangeJapanese = "2015年";
                // From 2015 back, live thumbnail checks are skipped and rows without a stored
                // decision show the no-image picture.
                isAvailableThumImage = false;

            } else if (timeRange.matches("2014.*"))
            {
                targetServer = 10;
                targetDB = 2;
                targetTable = "aucFinished2014";
                isLinkPage = false;
                timeRange = "2014";
                timeRangeJapanese = "2014年";
                isAvailableThumImage = false;

            } else if (timeRange.matches("2013.*"))
            {
                targetServer = 10;
                targetDB = 2;
                targetTable = "aucFinished2013";
                isLinkPage = false;
                timeRange = "2013";
                timeRangeJapanese = "2013年";
                isAvailableThumImage = false;

            } else if (timeRange.matches("2012.*"))
            {
                targetServer = 10;
                targetDB = 2;
                targetTable = "aucFinished2012";
                isLinkPage = false;
                timeRange = "2012";
                timeRangeJapanese = "2012年";
                isAvailableThumImage = false;

            } else if (timeRange.matches("2011.*"))
            {
                targetServer = 10;
                targetDB = 1;
                targetTable = "aucFinished2011";
                isLinkPage = false;
                timeRange = "2011";
                timeRangeJapanese = "2011年";
                isAvailableThumImage = false;

            } else if (timeRange.matches("2010.*"))
            {
                targetServer = 10;
                targetDB = 1;
                targetTable = "aucFinished2010";
                isLinkPage = false;
                timeRange = "2010";
                timeRangeJapanese = "2010年";
                isAvailableThumImage = false;

            } else if (timeRange.matches("2009.*"))
            {
                targetServer = 10;
                targetDB = 1;
                targetTable = "aucFinished2009";
                isLinkPage = false;
                timeRange = "2009";
                timeRangeJapanese = "2009年";
                isAvailableThumImage = false;

            } else
            {
                // Recent results sit on server 1, database 1; isAvailableThumImage keeps its
                // default true, but the image-storing step below is skipped for this table.
                targetServer = 1;
                targetDB = 1;
                targetTable = "auc200902finished";
                isLinkPage = true;
                timeRange = "latest";
                timeRangeJapanese = "最近2ヶ月";

            }

            // 件数や検索結果取得
            sqlStr = "select count(*) from " + targetTable + " where match(aucTitle) against('"
                    + searchKeyword + "' IN BOOLEAN MODE) limit 100";

            // The inner limit caps the match set at 100 rows; this id query feeds both the timing
            // run and getList1Col.
            sqlStr = "select aucId from(select * from " + targetTable
                    + " where match(aucTitle) against('" + searchKeyword
                    + "' IN BOOLEAN MODE) limit 100) as t";

            // Each timing row carries the elapsed time at index 1; the loop keeps the value from
            // the last row.
            aucResultList = execSql.getCulcSqlTime(sqlStr, targetServer, targetDB);

            resultIterator = aucResultList.iterator();

            while (resultIterator.hasNext())
            {
                final ArrayList<String> row = resultIterator.next();
                sqlTime = row.get(1);

            }

            // The keyword parts are passed along with the SQL, and the size of the returned list
            // becomes the match count.
            aucResultList = execSql.getList1Col(sqlStr, firstKeyword, secondKeyword, targetServer,
                    targetDB);

            // The inner limit already caps the set at 100; this clamp keeps recordCount at 100 at
            // most in any case.
            if (aucResultList.size() > 100)
            {
                recordCount = 100;

            } else
            {
                recordCount = aucResultList.size();
            }

            // The displayed total is the capped count, so a query with 350 matches is shown as
            // 100.
            totalRecordCount = recordCount;

            // オークション行取得
            sqlStr = "select aucUrl,aucTitle,aucFinishPrice,aucCategory,aucFinishDate,aucImage,aucSeller,aucIsStoredImage,aucId"
                    + " from(select * from " + targetTable + " where match(aucTitle) against('"
                    + searchKeyword + "' IN BOOLEAN MODE) limit 100) as t order by " + sortCol
                    + " " + sortMode + " limit " + viewRange + ",20";

            // 処理時間計測用にSQLを２度実行

            String sqlTime2 = "";

            // Page query: the up-to-100 matches are sorted by sortCol and sortMode, and 20 rows
            // are taken from offset viewRange. It runs once here for timing and again below for
            // the rows.
            aucResultList = execSql.getCulcSqlTime(sqlStr, targetServer, targetDB);

            resultIterator = aucResultList.iterator();

            while (resultIterator.hasNext())
            {
                final ArrayList<String> row = resultIterator.next();
                sqlTime2 = row.get(1);
            }

            // Row columns by index: 0 url, 1 title, 2 finish price, 3 category code, 4 finish
            // date, 5 image url, 6 seller, 7 stored-image flag, 8 id.
            aucResultList = execSql.getList(sqlStr, firstKeyword, secondKeyword, targetServer,
                    targetDB);

            // 結果が取得できなかった場合はエラーページを表示
            if (aucResultList == null)
            {
                // A null list is logged with category all and with timeRange suffixed by
                // -time-out; a full error page is then rendered in place of the results.
                sqlStr = "INSERT INTO searchKeyword(keyword,searchDate,category,resultCount,searchTime,remoteHost,viewRange,timeRange)"
                        + " VALUE(?,now(),'all',?,0,?,?,?)";

                try
                {
                    // If logging itself fails, the user is redirected to errorNum=2 and no page is
                    // rendered.
                    execSql.addSearchKeyword(sqlStr, searchKeywordInsert, totalRecordCount, request.getRemoteHost(),
                            viewRange, timeRange + "-time-out");
                } catch (final Exception e1)
                {
                    response.sendRedirect(
                            "./error?errorNum=2" + "&keyword=" + keywordUrlEncode);
                    return;
                }

                final String requestUrl = new String(request.getRequestURL());
                response.setContentType("text/html");
                response.setCharacterEncoding("UTF-8");
                final PrintWriter out = response.getWriter();

                out.println("<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 4.01//EN\">");
                out.println("<html lang=\"ja\">");
                // Uses the same head, header, side menu and bottom helpers as the result page,
                // with outputContentError in the primary column.
                commonHtml.outputHead(out, keywordJapaneseName, requestUrl, "search", timeRangeJapanese);

                out.println("<body id=\"PAGE_TOP\">");
                commonHtml.outputHeaderSearch(out, keywordJapaneseName, timeRange);

                out.println("<div id=\"content\">");
                out.println("<div id=\"primary\">");
                commonHtml.outputContentError(out, keywordJapaneseName);
                out.println("<p class=\"page_top\"><a href=\"#PAGE_TOP\"><span class=\"no-display\">ページトップへ</span></a></p>");
                out.println("</div>");

                out.println("<div id=\"secondary\">");
                commonHtml.outputSideDirected(out);
                out.println("</div>");

                out.println("</div>");
                commonHtml.outputBodyBottom(out);
                return;
            }

            // NGワード判定
            for (final Iterator<ArrayList<String>> it = aucResultList.iterator(); it
                    .hasNext();)
            {
                // The loop stops at the first row that trips a check. A row is tested by category
                // code first, then by each NG word against its title, then against the keyword.
                final ArrayList<String> row = it.next();

                // カテゴリがNGワード
                if (row.get(3).equals("movie") || row.get(3).equals("talent")
                        || row.get(3).equals("comic"))
                {
                    // Category codes movie, talent and comic flag the page without consulting the
                    // NG words; hitNgWord records the category.
                    isAdult = true;
                    hitNgWord = "カテゴリ：" + row.get(3);
                    break;
                }

                for (final Iterator<String> i = ngWords.iterator(); i.hasNext();)
                {
                    final String ngWord = i.next();
                    final String title = row.get(1);

                    // 判定対象：オークションタイトル キーワードに含まれるNGワードがあった場合
                    if (title.matches(".*" + ngWord + ".*"))
                    {
                        // The NG word sits between .* on both sides, so any occurrence in the
                        // title matches, though matches does not cross a line break. The
                        // replaceAll capture group then pulls out the matched text: word foo in
                        // the title a foo b gives foo.
                        isAdult = true;

                        // ヒットしたNGワードを取得する正規表現
                        hitNgWord = title.replaceAll(".*(" + ngWord + ").*", "$1");
                        break;
                    }

                    // 判定対象：キーワード キーワードに含まれるNGワードがあった場合
                    if (keywordJapaneseName.matches(".*" + ngWord + ".*"))
                    {
                        // The keyword is tested only inside the row loop, so with zero rows it is
                        // never checked here; the block below covers that case.
                        isAdult = true;
                        hitNgWord = keywordJapaneseName.replaceAll(".*(" + ngWord + ").*", "$1");
                        break;
                    }
                }

                // Ends the row loop as soon as the inner loop has flagged the page.
                if (isAdult)
                {
                    break;
                }

            }

            // 検索結果0件の場合はキーワードのみでNGワード判定
            if (aucResultList.size() == 0)
            {
                // The same keyword-only test as in the row loop, needed because that loop does not
                // run when there are no rows.
                for (final Iterator<String> i = ngWords.iterator(); i.hasNext();)
                {
                    final String ngWord = i.next();
                    if (keywordJapaneseName.matches(".*" + ngWord + ".*"))
                    {
                        isAdult = true;
                        hitNgWord = keywordJapaneseName.replaceAll(".*(" + ngWord + ").*", "$1");
                        break;
                    }
                }
            }

            final String requestUrl = new String(request.getRequestURL());

            // TODO 多言語対応とする場合は変更すること
            response.setContentType("text/html");
            response.setCharacterEncoding("UTF-8");
            final PrintWriter out = response.getWriter();

            // Head metadata uses the display keyword and the Japanese label of the time range
            // chosen above.
            commonHtml.outputHead(out, keywordJapaneseName, requestUrl, "search", timeRangeJapanese);

            out.println("<body id=\"PAGE_TOP\">");
            commonHtml.outputHeaderSearch(out, keywordJapaneseName, timeRange);
            out.println("");

            out.println("<div id=\"content\">");
            // isAdult is passed so the top ad block can vary what it prints.
            commonHtml.outputTopAd(out, isAdult);

            out.println("<div id=\"primary\">");

            // Zero rows skips the table and shows the CommonHtml no-result content instead.
            if (recordCount > 0)
            {
                if (viewRange == 0)
                {
                    nowPage = 1;
                } else
                {
                    // The page number is the offset divided by 20 plus one, e.g. viewRange 40
                    // gives page 3, and an offset of 30 gives page 2 by integer division.
                    nowPage = viewRange / 20 + 1;
                }

                // pageCount rounds up: 45 rows leaves a remainder of 5 and gives 3 pages, while 40
                // rows gives 2.
                remain = recordCount % 20;

                if (remain == 0)
                {
                    pageCount = recordCount / 20;
                } else
                {
                    pageCount = recordCount / 20 + 1;
                }

                // リンク表示用のループ数を決定
                if (pageCount - nowPage > 5)
                {
                    // At most five following page links, e.g. 5 pages while on page 2 gives 3
                    // links.
                    roopCount = 5;
                } else
                {
                    roopCount = pageCount - nowPage;
                }

                out.println("<table class=\"resultTable\" cellspacing=\"0\">");
                out.println("<tr>");
                out.println("<td colspan=\"4\"  class=\"left headcell\">");

                // When fewer than 20 rows remain, the range ends at recordCount, e.g. 45 rows from
                // offset 40 shows 41 - 45; otherwise it ends at viewRange plus 20.
                if (recordCount < viewRange + 20)
                {
                    out.println("<strong>" + escapeHtml(keywordJapaneseName) + "</strong>"
                            + " の検索結果： <strong>" + formatter.format(totalRecordCount)
                            + "</strong> 件中 <strong>" + (viewRange + 1) + "</strong> "
                            + "- <strong>" + formatter.format(recordCount) + "</strong> 件"
                            + " ");
                } else
                {
                    out.println("<strong>" + escapeHtml(keywordJapaneseName) + "</strong>"
                            + " の検索結果： <strong>" + formatter.format(totalRecordCount)
                            + "</strong> 件中 <strong>" + (viewRange + 1) + "</strong> "
                            + "- <strong>" + (viewRange + 20) + "</strong> 件");
                }

                // 処理時間表示
                if (sqlTime.length() > 5)
                {
                    // Times are cut to five characters, e.g. 0.012345 prints as 0.012.
                    sqlTime = sqlTime.substring(0, 5);
                }

                if (sqlTime2.length() > 5)
                {
                    sqlTime2 = sqlTime2.substring(0, 5);
                }

                out.println(" (" + sqlTime + " + " + sqlTime2 + " 秒)");
                out.println("<span class=\"top_page_link\">");

                // The previous link appears only when a full page of 20 rows precedes the current
                // offset.
                if ((viewRange - 20) >= 0)
                {
                    // Links use &amp; because they sit in an HTML attribute; timeRange, sortCol
                    // and sortMode hold only normalized values by now, so every link keeps the
                    // current sort and table.
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;" +
                            "viewRange=" + (viewRange - 20) + "&amp;" +
                            "sortCol=" + sortCol + "&amp;" + "sortMode=" + sortMode + "&amp;"
                            + "timeRange=" + timeRange +
                            "\">" + "&lt;前の20件" + "</a>");
                } else
                {
                    out.println("<span class=\"disable\">&lt;前の20件</span>");
                }

                // 横に並ぶリンク表示処理
                if (nowPage - 1 > 5)
                {
                    beforePageCount = 5;
                } else
                {
                    beforePageCount = nowPage - 1;
                }

                // At most five preceding page links.
                for (int i = 0; i < beforePageCount; i++)
                {
                    // Offsets count back in steps of 20, e.g. on page 4 at offset 60 the three
                    // preceding links get offsets 0, 20 and 40, labelled 1, 2 and 3.
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;" +
                            "viewRange=" + (viewRange - 20 * (beforePageCount - i)) + "&amp;"
                            + "sortCol=" + sortCol + "&amp;" + "sortMode=" + sortMode
                            + "&amp;" + "timeRange=" + timeRange + "\">"
                            + (nowPage - beforePageCount + i) + "</a>");
                }

                // 現在のページはリンクなし
                out.println("<strong>" + nowPage + "</strong>");

                // 後続ページへのリンク（最大5件）
                for (int i = 0; i < roopCount; i++)
                {
                    // Offsets count forward in steps of 20 and the labels continue from the
                    // current page, e.g. from page 2 at offset 20 the first link is offset 40,
                    // labelled 3.
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                            + "viewRange=" + (viewRange + 20 * (i + 1)) + "&amp;" + "sortCol="
                            + sortCol + "&amp;" + "sortMode="
                            + sortMode + "&amp;" + "timeRange="
                            + timeRange + "\">" + (i + nowPage + 1) + "</a>");
                }

                // Next appears only when more than 20 rows remain from the offset, e.g. 45 rows at
                // offset 20 leaves 25, so the link shows.
                if ((recordCount - viewRange) > 20)
                {
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                            + "viewRange=" + (viewRange + 20) + "&amp;" + "sortCol=" + sortCol
                            + "&amp;" + "sortMode="
                            + sortMode + "&amp;" + "timeRange="
                            + timeRange + "\">" + "次の20件&gt;" + "</a>");
                } else
                {
                    out.println("<span class=\"disable\">次の20件&gt;</span>");
                }

                out.println("</span></td></tr>");
                out.println("");
                out.println("<tr>");
                out.println("<th rowspan=\"2\">画像</th><th colspan=\"3\">No.タイトル</th>");
                out.println("</tr>");
                out.println("<tr >");

                // Clicking the active sort column flips its direction, while the inactive column
                // starts at descending; both restart from offset 0.
                if (sortCol.equals("aucFinishPrice"))
                {
                    if (sortMode.equals("desc"))
                    {
                        out.println("<th>" + "<a href=\"./search?keyword=" + keywordUrlEncode
                                + "&amp;"
                                +
                                "viewRange=0&amp;sortCol=aucFinishPrice&amp;sortMode=asc&amp;timeRange="
                                + timeRange + "\">" + "落札額</a>");
                        out.println("<amp-img");
                        out.println("src=\"./css/images/sort_desc.gif\"");
                        out.println("width=\"11\"");
                        out.println("height=\"6\"");
                        out.println("layout=\"fixed\">");
                        out.println("</amp-img>");
                        out.println("</th>");

                    } else
                    {
                        out.println("<th>"
                                +
                                "<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                                +
                                "viewRange=0&amp;sortCol=aucFinishPrice&amp;sortMode=desc&amp;timeRange="
                                + timeRange + "\">" + "落札額</a>");
                        out.println("<amp-img");
                        out.println("src=\"./css/images/sort_asc.gif\"");
                        out.println("width=\"11\"");
                        out.println("height=\"6\"");
                        out.println("layout=\"fixed\">");
                        out.println("</amp-img>");
                        out.println("</th>");
                    }

                } else
                {
                    out.println("<th scope=\"col\">"
                            +
                            "<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                            + "viewRange=0&amp;sortCol=aucFinishPrice&amp;sortMode=desc&amp;timeRange=" + timeRange + "\">"
                            + "落札額</a></th>");
                }

                // The finish-date header follows the same toggle rule as the price header.
                if (sortCol.equals("aucFinishDate"))
                {
                    if (sortMode.equals("desc"))
                    {
                        out.println("<th scope=\"col\">"
                                +
                                "<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                                + "viewRange=0&amp;sortCol=aucFinishDate&amp;sortMode=asc&amp;timeRange="
                                + timeRange + "\">" + "終了日</a>"
                                + " ");
                        out.println("<amp-img");
                        out.println("src=\"./css/images/sort_desc.gif\"");
                        out.println("width=\"11\"");
                        out.println("height=\"6\"");
                        out.println("layout=\"fixed\">");
                        out.println("</amp-img>");
                        out.println("</th>");

                    } else
                    {
                        out.println("<th scope=\"col\">"
                                +
                                "<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                                + "viewRange=0&amp;sortCol=aucFinishDate&amp;sortMode=desc&amp;timeRange="
                                + timeRange + "\">" + "終了日</a>"
                                + " ");
                        out.println("<amp-img");
                        out.println("src=\"./css/images/sort_asc.gif\"");
                        out.println("width=\"11\"");
                        out.println("height=\"6\"");
                        out.println("layout=\"fixed\">");
                        out.println("</amp-img>");
                        out.println("</th>");
                    }

                } else
                {
                    out.println("<th>"
                            +
                            "<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                            +
                            "viewRange=0&amp;sortCol=aucFinishDate&amp;sortMode=desc&amp;timeRange="
                            + timeRange + "\">" + "終了日</a></th>");
                }

                out.println("<th>" + "出品者ID" + "</th>");

                out.println("</tr>");

                // 検索結果表示処理
                resultIterator = aucResultList.iterator();

                // Row counter used for the displayed row number.
                int j = 0;
                while (resultIterator.hasNext())
                {
                    if ((j % 2) == 1)
                    {
                        out.println("<tr>");
                    } else
                    {
                        out.println("<tr>");
                    }

                    final ArrayList<String> row = resultIterator.next();

                    // A null image url prints a no-data cell, and the rest of the row still
                    // renders.
                    if (row.get(5) == null)
                    { // 画像ファイルURLがない場合
                        out.println("<td class=\"disable-image\" rowspan=\"2\">" + "no-data" + "</td>");
                    } else
                    {
                        // Default picture, kept whenever no branch below finds a usable image.
                        String imgUrl = "./image/no-image.gif";

                        System.out.println(row.get(7));

                        // The stored-image flag picks the path: 1 builds the stored thumbnail url,
                        // 2 keeps the no-image picture, and any other value checks the live image.
                        // A null flag throws and ends in the catch block.
                        if (row.get(7).equals("1"))
                        {
                            // 画像ストレージに保存済みの画像
                            final String aucId = row.get(0).replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1");
                            // The id is the part of the url after the auction path; a url without
                            // that path is returned whole by replaceAll, so the whole url would
                            // end up in the thumbnail name.
                            imgUrl = "http://images.example/img-aucFinished/thumb-" + aucId + ".jpg";

                        } else if (row.get(7).equals("2"))
                        {
                            // 画像なしと判定済み
                            imgUrl = "./image/no-image.gif";

                        } else
                        {
                            // Live checks run only for the recent table and for 2016 to 2019, and
                            // the original image url is used only when the status check returns
                            // HTTP 200.
                            if (isAvailableThumImage)
                            {
                                if (commonHtml.getImageStatusCode(row.get(5)) == HttpURLConnection.HTTP_OK)
                                {
                                    imgUrl = row.get(5);

                                    // For year tables the thumbnail is fetched and inspected, and
                                    // the decision is saved in aucIsStoredImage, so the next
                                    // request for the row takes the 1 or 2 branch without a live
                                    // check. The recent table never records a flag.
                                    if (!targetTable.equals("auc200902finished"))
                                    {
                                        System.out.println(row.get(8));

                                        final String aucId = row.get(0).replaceAll(".*yahoo.co.jp/jp/auction/(.*)", "$1");
                                        // The thumbnail name comes from the same id. The file read
                                        // below is looked up under C:\Temp\ for local loopback
                                        // requests and under /tmp/ otherwise, named by the id with
                                        // an -image1-org.jpg suffix.
                                        final String imageName = "thumb-" + aucId + ".jpg";

                                        // 同時の検索と重ならないよう、画像ファイルはオークションごとの名前
                                        crawlTool.getImageThumb(imgUrl, aucId,
                                                request.getRemoteHost());

                                        // *****************************************************
                                        // ファイル判定--------------------

                                        final File originfile = new File(
                                                (request.getRemoteHost().equals("0:0:0:0:0:0:0:1") ? "C:\\Temp\\" : "/tmp/")
                                                        + aucId + "-image1-org.jpg");
                                        System.out.println(originfile.length());

                                        // NO-IMAGE画像のファイルサイズと一致する場合
                                        if (originfile.length() == 2831 ||
                                                originfile.length() == 1258 ||
                                                originfile.length() == 1791
                                        )
                                        {
                                            // 画像を保存せず
                                            sqlStr = "update " + targetTable + " set aucIsStoredImage = 2"
                                                    + " where aucId = '" + row.get(8) + "'";
                                            // A size match records flag 2 against the row id at
                                            // index 8, so later requests show the no-image picture
                                            // without fetching.
                                            execSql.executeSql(sqlStr, targetServer, targetDB);

                                        } else
                                        {

                                            // 画像を保存
                                            crawlTool.sendImage(imageName, "192.168.24.100",
                                                    aucId, request.getRemoteHost());

                                            // After the image is sent on, flag 1 is recorded, so
                                            // later requests build the stored thumbnail url
                                            // directly.
                                            sqlStr = "update " + targetTable + " set aucIsStoredImage = 1"
                                                    + " where " + "aucId = '" + row.get(8) + "'";
                                            execSql.executeSql(sqlStr, targetServer, targetDB);
                                        }

                                        // *****************************************************
                                    }
                                }
                            } else
                            {
                                imgUrl = "./image/no-image.gif";
                            }

                        }

                        // Linked layout for 2019 and recent results. Both branches print two
                        // amp-img elements whose media queries pick a 160 by 120 image on wide
                        // screens and a 75 by 65 one on narrow screens.
                        if (isLinkPage)
                        {
                            out.println("<td class=\"enable-image\" rowspan=\"2\" style=\"padding:5px 0 0 5px\">" + "<a href=" + "\""
                                    + escapeHtml(row.get(0)) + "\">");

                            out.println("<amp-img");
                            out.println("src=\"" + escapeHtml(imgUrl) + "\"");
                            out.println("media=\"(min-width: 750px)\"");
                            out.println("width=\"160\"");
                            out.println("height=\"120\"");
                            out.println("layout=\"fixed\">");
                            out.println("</amp-img>");
                            out.println("<amp-img");
                            out.println("src=\"" + escapeHtml(imgUrl) + "\"");
                            out.println("media=\"(max-width: 750px)\"");
                            out.println("width=\"75\"");
                            out.println("height=\"65\"");
                            out.println("layout=\"fixed\">");
                            out.println("</amp-img>");

                            out.println("</a></td>");
                        } else
                        {
                            out.println("<td class=\"enable-image\" rowspan=\"2\">");
                            out.println("<amp-img");
                            out.println("src=\"" + escapeHtml(imgUrl) + "\"");
                            out.println("media=\"(min-width: 751px)\"");
                            out.println("width=\"160\"");
                            out.println("height=\"120\"");
                            out.println("layout=\"fixed\">");
                            out.println("</amp-img>");
                            out.println("<amp-img");
                            out.println("src=\"" + escapeHtml(imgUrl) + "\"");
                            out.println("media=\"(max-width: 750px)\"");
                            out.println("width=\"75\"");
                            out.println("height=\"65\"");
                            out.println("layout=\"fixed\">");
                            out.println("</amp-img>");
                            out.println("</td>");
                        }
                    }

                    // Numbers continue across pages, e.g. the third row at offset 20 is numbered
                    // 23.
                    out.println(
                            "<td class=\"aucTitle\" colspan=\"3\">" + (j + 1 + viewRange) + " : ");

                    // The title links to the auction url only for linked tables; otherwise it is
                    // plain escaped text followed by a line break.
                    if (isLinkPage)
                    {
                        out.println(
                                "<a href=" + "\"" + escapeHtml(row.get(0)) + "\">" + escapeHtml(row.get(1)) + "</a> : ");

                        out.println("");

                    } else
                    {
                        out.println(escapeHtml(row.get(1)) + "<br>");
                    }

                    // カテゴリCDを判別して文字列設定
                    if (row.get(3).equals("computer"))
                    {
                        // Each category code maps to its Japanese label; an unknown code prints
                        // any.
                        out.println("<span class=\"categoryText\">" + "コンピュータ" + "</span>");
                    } else if (row.get(3).equals("electronics"))
                    {
                        out.println("<span class=\"categoryText\">" + "家電、AV、カメラ" + "</span>");
                    } else if (row.get(3).equals("music"))
                    {
                        out.println("<span class=\"categoryText\">" + "音楽" + "</span>");
                    } else if (row.get(3).equals("book"))
                    {
                        out.println("<span class=\"categoryText\">" + "本、雑誌" + "</span>");
                    } else if (row.get(3).equals("movie"))
                    {
                        out.println("<span class=\"categoryText\">" + "映画、ビデオ" + "</span>");
                    } else if (row.get(3).equals("toy"))
                    {
                        out.println("<span class=\"categoryText\">" + "おもちゃ、ゲーム" + "</span>");
                    } else if (row.get(3).equals("hobby"))
                    {
                        out.println("<span class=\"categoryText\">" + "ホビー、カルチャー" + "</span>");
                    } else if (row.get(3).equals("antique"))
                    {
                        out.println("<span class=\"categoryText\">" + "アンティーク、コレクション"
                                + "</span>");
                    } else if (row.get(3).equals("sport"))
                    {
                        out.println("<span class=\"categoryText\">" + "スポーツ、レジャー" + "</span>");
                    } else if (row.get(3).equals("car"))
                    {
                        out.println("<span class=\"categoryText\">" + "自動車、オートバイ" + "</span>");
                    } else if (row.get(3).equals("fashion"))
                    {
                        out.println("<span class=\"categoryText\">" + "ファッション" + "</span>");
                    } else if (row.get(3).equals("accessory"))
                    {
                        out.println("<span class=\"categoryText\">" + "アクセサリー、時計"
                                + "</span>");
                    } else if (row.get(3).equals("beauty"))
                    {
                        out.println("<span class=\"categoryText\">" + "ビューティー、ヘルスケア"
                                + "</span>");
                    } else if (row.get(3).equals("food"))
                    {
                        out.println("<span class=\"categoryText\">" + "食品、飲料" + "</span>");
                    } else if (row.get(3).equals("living"))
                    {
                        out.println("<span class=\"categoryText\">" + "住まい、インテリア" + "</span>");
                    } else if (row.get(3).equals("pet"))
                    {
                        out.println("<span class=\"categoryText\">" + "ペット、生き物" + "</span>");
                    } else if (row.get(3).equals("office"))
                    {
                        out.println("<span class=\"categoryText\">" + "事務、店舗用品" + "</span>");
                    } else if (row.get(3).equals("flower"))
                    {
                        out.println("<span class=\"categoryText\">" + "花、園芸" + "</span>");
                    } else if (row.get(3).equals("ticket"))
                    {
                        out.println("<span class=\"categoryText\">" + "チケット、金券、宿泊予約"
                                + "</span>");
                    } else if (row.get(3).equals("baby"))
                    {
                        out.println("<span class=\"categoryText\">" + "ベビー用品" + "</span>");
                    } else if (row.get(3).equals("talent"))
                    {
                        out.println("<span class=\"categoryText\">" + "タレントグッズ" + "</span>");
                    } else if (row.get(3).equals("comic"))
                    {
                        out.println("<span class=\"categoryText\">" + "コミック、アニメグッズ"
                                + "</span>");
                    } else if (row.get(3).equals("estate"))
                    {
                        out.println("<span class=\"categoryText\">" + "不動産" + "</span>");
                    } else if (row.get(3).equals("charity"))
                    {
                        out.println("<span class=\"categoryText\">" + "チャリティー" + "</span>");
                    } else if (row.get(3).equals("other"))
                    {
                        out.println("<span class=\"categoryText\">" + "その他" + "</span>");
                    } else
                    {
                        out.println("<span class=\"categoryText\">" + "any" + "</span>");
                    }

                    out.println("</td>");

                    out.println("</tr>");

                    out.println("<tr>");

                    // The price is parsed as an int and formatted with commas, e.g. 12000 prints
                    // as 12,000 円; text that is not a whole number within int range throws and
                    // ends in the catch block.
                    if (row.get(2) == null)
                    {
                        out.println("<td class=\"disable\">" + "no-data" + "</td>");
                    } else
                    {
                        out.println("<td>"
                                + formatter.format(Integer.parseInt(row.get(2).toString()))
                                + " 円" + "</td>");
                    }

                    // 期限設定
                    if (row.get(4) == null)
                    {
                        // Otherwise the first 10 characters are kept with - swapped for /, e.g.
                        // 2018-05-03 12:00:00 becomes 2018/05/03; a value shorter than 10
                        // characters throws.
                        out.println("<td class=\"disable\">" + "no-data" + "</td>");
                    } else
                    {
                        out.println("<td>" +
                                row.get(4).toString().substring(0, 10).replaceAll("-", "/")
                                + "</td>");
                    }

                    // The seller id is escaped both in the profile url and in the link text.
                    if (row.get(6) == null)
                    {
                        out.println("<td class=\"disable\">" + "no-data" + "</td>");
                    } else
                    {
                        out.println("<td>" +
                                "<a href=\"http://openuser.auctions.yahoo.co.jp/jp/user/"
                                + escapeHtml(row.get(6).toString()) +
                                "\">" + escapeHtml(row.get(6).toString()) + "</a>" +
                                "</td>");
                    }

                    out.println("</tr>");

                    j++;
                }

                // The bottom pagination repeats the top bar with the same offsets and labels.
                out.println("<tr>");
                out.println("<td colspan=\"4\" class=\"bottom_cell\">");

                if ((viewRange - 20) >= 0)
                {
                    out.println(
                            "<a href=" + "\"" + "./search?keyword=" + keywordUrlEncode + "&amp;"
                                    + "viewRange=" + (viewRange - 20) + "&amp;" + "sortCol="
                                    + sortCol + "&amp;" + "sortMode="
                                    + sortMode + "&amp;" + "timeRange="
                                    + timeRange + "\">" + "&lt;前の20件" + "</a>");
                } else
                {
                    out.println("<span class=\"disable\">&lt;前の20件</span>");
                }

                // 横に並ぶリンク表示処理
                if (nowPage - 1 > 5)
                {
                    beforePageCount = 5;
                } else
                {
                    beforePageCount = nowPage - 1;
                }

                // beforePageCount is recomputed from the same inputs, so it equals the value used
                // in the top bar.
                for (int i = 0; i < beforePageCount; i++)
                {
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;" +
                            "viewRange=" + (viewRange - 20 * (beforePageCount - i)) + "&amp;"
                            + "sortCol=" + sortCol + "&amp;" + "sortMode=" + sortMode
                            + "&amp;" + "timeRange=" + timeRange + "\">"
                            + (nowPage - beforePageCount + i) + "</a>");
                }

                // 現在のページは表示だけ
                out.println("<strong>" + nowPage + "</strong>");

                // 後続ページへのリンク（最大5件）
                for (int i = 0; i < roopCount; i++)
                {
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                            + "viewRange=" + (viewRange + 20 * (i + 1)) + "&amp;" + "sortCol="
                            + sortCol + "&amp;" + "sortMode="
                            + sortMode + "&amp;" + "timeRange="
                            + timeRange + "\">" + (i + nowPage + 1) + "</a>");
                }

                if ((recordCount - viewRange) > 20)
                {
                    out.println("<a href=\"./search?keyword=" + keywordUrlEncode + "&amp;"
                            + "viewRange=" + (viewRange + 20) + "&amp;" + "sortCol=" + sortCol
                            + "&amp;" + "sortMode="
                            + sortMode + "&amp;" + "timeRange="
                            + timeRange + "\">" + "次の20件&gt;" + "</a>");
                } else
                {
                    out.println("<span class=\"disable\">次の20件&gt;</span>");
                }

                out.println("</td>");
                out.println("</tr>");
                out.println("</table>");
                out.println("");
                // The attribution block is printed only on pages that list results.
                out.println(
                        "<p><!-- Begin Yahoo! JAPAN Web Services Attribution Snippet --><a href=\"http://developer.yahoo.co.jp/about\">");
                out.println("<amp-img");
                out.println("src=\"http://i.yimg.jp/images/yjdn/yjdn_attbtn1_125_17.gif\"");
                out.println("width=\"125\"");
                out.println("height=\"17\"");
                out.println("layout=\"fixed\">");
                out.println("</amp-img>");
                out.println(
                        "</a><!-- End Yahoo! JAPAN Web Services Attribution Snippet --></p>");
                out.println("");
                out.println("");
                out.println("");
            } else
            {
                commonHtml.outputContentError(out, keywordJapaneseName);
            }

            // The bottom block receives isAdult, like the top ad block.
            commonHtml.outputBottomSearch(out, keywordJapaneseName, isAdult, timeRange);
            out.println("");
            out.println("</div>");
            out.println("");

            out.println("<div id=\"secondary\">");
            out.println("");

            // Related ads are left out when the page was flagged.
            if (!isAdult)
            {
                commonHtml.outputAdsenseRelate(out);
            }

            // 共通サイドメニュー
            commonHtml.outputSideDirected(out);

            out.println("</div>");

            // ログ書き込み処理 クローラ等は除外
            if (!request.getRemoteHost().matches(".*crawl.*")
                    && !request.getRemoteHost().matches(".*msnbot.com")
                    && !request.getRemoteHost().matches(".*google.com")
                    && !request.getRemoteHost().matches(".*msn.com"))
            {

                // Hosts matching the crawler patterns above are not logged. getRemoteHost returns
                // the client address when the name is not resolved, and then these patterns cannot
                // match. Only keywords shorter than 30 characters are logged, and since isSide is
                // never set true in this method, the category column receives false.
                if (searchKeywordInsert.length() < 30)
                {
                    sqlStr = "INSERT INTO searchKeyword(keyword,searchDate,category,resultCount,searchTime,remoteHost,viewRange,timeRange)"
                            + " VALUE(?,now(),?,?,0,?,?,?)";
                    execSql.addSearchKeyword(sqlStr, searchKeywordInsert, String.valueOf(isSide), totalRecordCount,
                            request.getRemoteHost(), viewRange, timeRange);
                }
            }

            out.println("</div>");
            commonHtml.outputBodyBottom(out);

            // The matched NG text or category, empty when nothing matched, is written as an HTML
            // comment after the page bottom.
            out.println("<!-- " + hitNgWord + " -->");
            out.flush();
            return;

        } catch (final Exception e)
        {
            // Any exception from the try block, including parse errors on row values, lands here
            // and is logged with timeRange suffixed by -error.
            e.printStackTrace();
            System.out.println("検索エラー " + "キーワード:" + searchKeywordInsert);
            sqlStr = "INSERT INTO searchKeyword(keyword,searchDate,category,resultCount,searchTime,remoteHost,viewRange,timeRange)"
                    + " VALUE(?,now(),'all',?,0,?,?,?)";
            try
            {
                execSql.addSearchKeyword(sqlStr, searchKeywordInsert, totalRecordCount, request.getRemoteHost(),
                        viewRange, timeRange + "-error");
            } catch (final Exception e1)
            {
                // A logging failure is only printed; the redirect below still runs.
                e1.printStackTrace();
            }

            // keywordUrlEncode is empty if the failure happened before the keyword was encoded.
            response.sendRedirect("/error?errorNum=2&keyword=" + keywordUrlEncode);
            return;
        }
    }// end of doGet
}
