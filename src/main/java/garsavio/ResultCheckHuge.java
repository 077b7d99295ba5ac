package garsavio;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.methods.GetMethod;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import util.CrawlTool;

/**
 * Same check as the adult variant, but with an eight-day cutoff, and finished auctions go into
 * auc200902finished. Every row checked is deleted from the category table.
 */
public class ResultCheckHuge {

	// XMLパース用ID
	String aucId = "";
	// XMLパース用URL
	String targetUrl = "";
	// クローリングするカテゴリ名
	String aucCategory = "";
	Calendar cal = Calendar.getInstance();
	Date date1;
	// ツール
	CrawlTool ct = new CrawlTool();

	public void aucCheck(String catName, String catJapaneseName)
			throws Exception {

		String sqlStr = "";
		Iterator<ArrayList<String>> it = null;
		ArrayList<ArrayList<String>> resultList = new ArrayList<ArrayList<String>>();

		aucCategory = catName;
		targetUrl = "http://auctions.yahooapis.jp/AuctionWebService/V2/auctionItem?appid=YOUR_APP_ID&auctionID=";

		// 対象集計
		// ===================================================
		String targetDate = "";

		// 八日以上前のオークション情報を対象(経過日数)
		cal = Calendar.getInstance();
		// The cutoff is midnight eight days back, with month and day unpadded. For example, a run
		// on day 10 of month 3 compares against month 3, day 2, 00:00:00.
		cal.add(Calendar.DATE, -8);
		// 現在時刻-8日の日時
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH) + " " + "00:00:00";

		// The count is only printed and does not limit the passes.
		sqlStr = "select count(*) from " + aucCategory
				+ "Table where aucUpdateDate < '" + targetDate + "'";
		// カウント取得
		String rowCount = this.ct.getRows(sqlStr);

		date1 = new Date();
		System.out.println("対象レコード件数 [ " + catJapaneseName + " : " + rowCount
				+ "件 ]");
		// ===================================================

		// 결과 체크 수행 1/4
		sqlStr = "select aucUrl,aucImage,aucTitle from " + aucCategory
				+ "Table where aucUpdateDate < '" + targetDate + "' limit 30000";

		resultList = null;
		// Each handled row is deleted (unless a network or database error keeps it), so repeating
		// this query fetches the next up to 30000 rows.
		// Four passes cover at most 120000 rows.
		resultList = this.ct.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":id昇順(1/4):"
				+ resultList.size() + " : " + date1.toString());

		for (it = resultList.iterator(); it.hasNext();) {
			// Columns come in select order: url, image, title. A null column would throw outside
			// the per-row catch and stop the run.
			ArrayList<String> al = it.next();
			aucCheckResultFinalXml(al.get(0).toString(), al.get(1).toString(), al.get(2).toString());
		}

		// 現在時刻-8日 의 日時 재설정
		// 現在の日時
		cal = Calendar.getInstance();
		// 經過日数
		cal.add(Calendar.DATE, -8);
		// 現在時刻-8日の日時
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH) + " " + "00:00:00";

		// 결과 체크 수행 2/4
		sqlStr = "select aucUrl,aucImage,aucTitle from " + aucCategory
				+ "Table where aucUpdateDate < '" + targetDate + "' limit 30000";

		resultList = null;
		// The cutoff is recomputed from the current time before each pass, so it moves forward if
		// the date changed during the previous pass.
		resultList = this.ct.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":id昇順(2/4):"
				+ resultList.size() + " : "  + date1.toString());

		for (it = resultList.iterator(); it.hasNext();) {
			ArrayList<String> al = it.next();
			aucCheckResultFinalXml(al.get(0).toString(), al.get(1).toString(), al.get(2).toString());
		}

		// 現在時刻-8日 의 日時 재설정
		// 現在の日時
		cal = Calendar.getInstance();
		// 經過日数
		cal.add(Calendar.DATE, -8);
		// 現在時刻-8日の日時
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH) + " " + "00:00:00";

		// 결과 체크 수행 3/4
		sqlStr = "select aucUrl,aucImage,aucTitle from " + aucCategory
				+ "Table where aucUpdateDate < '" + targetDate + "' limit 30000";

		resultList = null;
		resultList = this.ct.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":id昇順(3/4):"
				+ resultList.size() + " : " + date1.toString());

		for (it = resultList.iterator(); it.hasNext();) {
			ArrayList<String> al = it.next();
			aucCheckResultFinalXml(al.get(0).toString(), al.get(1).toString(), al.get(2).toString());
		}

		// 現在時刻-8日 의 日時 재설정
		// 現在の日時
		cal = Calendar.getInstance();
		// 經過日数
		cal.add(Calendar.DATE, -8);
		// 現在時刻-8日の日時
		targetDate = cal.get(Calendar.YEAR) + "/" + (cal.get(Calendar.MONTH) + 1) + "/"
				+ cal.get(Calendar.DAY_OF_MONTH) + " " + "00:00:00";

		// 결과 체크 수행 4/4
		sqlStr = "select aucUrl,aucImage,aucTitle from " + aucCategory
				+ "Table where aucUpdateDate < '" + targetDate + "' limit 30000";
		resultList = null;
		resultList = this.ct.getList(sqlStr);
		date1 = new Date();
		System.out.println("結果チェック:" + catJapaneseName + ":id昇順(4/4):"
				+ resultList.size() + " : " + date1.toString());

		for (it = resultList.iterator(); it.hasNext();) {
			ArrayList<String> al = it.next();
			aucCheckResultFinalXml(al.get(0).toString(), al.get(1).toString(), al.get(2).toString());
		}

	}

	// 최종 결과 체크후 DB에 등록
	private void aucCheckResultFinalXml(String auctionUrl, String imageUrl,
			String auctionTitle) throws Exception {

		// These paths delete the source row: an Error root, no bids, an unfinished auction, a
		// non-200 status, or an unchecked exception. A network or database error keeps it.
		GetMethod method = null;
		try {
			// The id is the text after "yahoo.co.jp/jp/auction/". A URL lacking it is appended
			// unchanged.
			ExecSql esl = new ExecSql();

			// auction ID
			this.aucId = auctionUrl.replaceAll(".*yahoo.co.jp/jp/auction/(.*)",
					"$1");

			// XML URL 取得
			String xmlUrl = this.targetUrl + this.aucId;

			// 입찰건에 대해서 XML 파싱
			Thread.sleep(100);
			// A 100 ms pause precedes each request, which adds at least 3000 s per full pass.
			method = new GetMethod(xmlUrl);
			HttpClient htc = new HttpClient();

			// 100000 ms is 100 s. A timeout throws and is handled by the catch.
			htc.getParams().setParameter("http.socket.timeout",
					new Integer(100000));
			int status = htc.executeMethod(method);
			if (status == HttpStatus.SC_OK) {

				// 종료일
				String aucFinishDate = "";
				// 가격
				String aucFinishPrice = "";
				// 타이틀 DB에서 취득
				String aucTitle = auctionTitle;
				// 타이틀이 60자를 넘는 경우 절단
				if (aucTitle.length() > 60) {
					aucTitle = aucTitle.substring(0, 60);
				}
				// 경매 URL xml에서 재취득
				String aucUrl = "";
				// 이미지 URL DB에서 취득
				String aucImage = imageUrl;
				// 출품자 xml에서 취득
				String aucSeller = "";
				// 입찰수
				int aucBid = 0;

				DocumentBuilderFactory dbfactory = DocumentBuilderFactory
						.newInstance();
				// 외부 엔티티 읽기 금지
				dbfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
				dbfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				dbfactory.setExpandEntityReferences(false);
				DocumentBuilder builder = dbfactory.newDocumentBuilder();
				Document doc = builder
						.parse(method.getResponseBodyAsStream());
				// An Error root leaves aucBid at 0, so the row is just deleted.
				Element root = doc.getDocumentElement();

				// 취소된 경매나 yahoo API에서 파싱 에러가 리턴되는 경매 체크
				if (!root.getNodeName().equals("Error")) {

					// Resultエレメント取得
					NodeList resultNode = root.getElementsByTagName("Result");
					// A missing element gives null from item(0). The following call throws into
					// the catch.
					Element resultElement = (Element) resultNode.item(0);

					// AuctionItemUrl 取得
					NodeList itemUrl = resultElement
							.getElementsByTagName("AuctionItemUrl");
					Element itemUrlElement = (Element) itemUrl.item(0);
					aucUrl = itemUrlElement.getFirstChild().getNodeValue();

					// Seller要素の取得
					NodeList itemSeller = resultElement
							.getElementsByTagName("Seller");
					Element itemSellerElement = (Element) itemSeller.item(0);

					// IdNode要素の取得
					NodeList itemSellerId = itemSellerElement
							.getElementsByTagName("Id");
					Element itemSellerIdElement = (Element) itemSellerId.item(0);

					// Id取得
					aucSeller = itemSellerIdElement.getFirstChild()
							.getNodeValue();
					// 출품자의 이름이 30자를 넘는 경우 30자로 절단
					if (aucSeller.length() > 30) {
						// Sellers longer than 30 characters are cut to 30.
						aucSeller = aucSeller.substring(0, 30);
					}

					// 종료날짜 EndTime 取得
					NodeList itemEndTime = resultElement
							.getElementsByTagName("EndTime");
					Element itemEndTimeElement = (Element) itemEndTime.item(0);
					String itemsEndTimeValue = itemEndTimeElement
							.getFirstChild().getNodeValue();
					// 문자열을 데이터포맷으로 변환
					aucFinishDate = this.ct.convertToDate2(itemsEndTimeValue);

					// 종료가격 Price 取得
					NodeList itemPrice = resultElement
							.getElementsByTagName("Price");
					Element itemPriceElement = (Element) itemPrice.item(0);
					aucFinishPrice = itemPriceElement.getFirstChild()
							.getNodeValue();

					// 입찰수 取得
					NodeList bidCount = resultElement
							.getElementsByTagName("Bids");
					Element itembidCountElement = (Element) bidCount.item(0);

					// An unparseable bid count throws into the catch.
					aucBid = Integer.parseInt(itembidCountElement
							.getFirstChild().getNodeValue());

				}
				/*
				 * 입찰건이 있는 경우 결과 확정경매 테이블로, 입찰건이 없는 경우 관련경매 테이블에서 삭제
				 */
				if (aucBid > 0 && this.ct.isFinishAuction(aucFinishDate)) {// 入札あり,(종료 날짜 확인)
					String sqlStr = "";

					// タイトルに「'」が含まれているときにエラーとなるため「''」に置換する
					aucTitle = escapeSql(aucTitle);
					aucUrl = escapeSql(aucUrl);
					aucSeller = escapeSql(aucSeller);
					aucImage = escapeSql(aucImage);
					aucFinishDate = escapeSql(aucFinishDate);
					// The price is inserted unquoted, so it is normalised through BigDecimal
					// first. For example, "2.0E+2" becomes "200". Bad input throws.
					aucFinishPrice = new BigDecimal(aucFinishPrice.trim()).toPlainString();
					// A duplicate key only updates the finish date and price.
					sqlStr = "insert into auc200902finished(aucTitle,aucUrl,aucImage,aucSeller,aucFinishDate,aucCategory,aucFinishPrice) "
							+ "values('"
							+ aucTitle
							+ "','"
							+ aucUrl
							+ "','"
							+ aucImage
							+ "','"
							+ aucSeller
							+ "','"
							+ aucFinishDate
							+ "','"
							+ escapeSql(aucCategory)
							+ "',"
							+ aucFinishPrice
							+ ")"
							/* 더블 등록이 되는경우 업데이트 */
							+ " ON DUPLICATE KEY UPDATE aucFinishDate = '"
							+ aucFinishDate + "', aucFinishPrice = "
							+ aucFinishPrice;
					// If this insert throws, the catch still removes the source row.
					esl.executeSql(sqlStr);
					// 입찰이 있는 경우 관련경매 테이블에서 삭제하고 끝
					sqlStr = "delete from " + aucCategory
							+ "Table where aucUrl = '" + escapeSql(auctionUrl) + "'";
					esl.executeSql(sqlStr);
				} else {
					// 입찰이 없는 경우 관련경매 테이블에서 삭제하고 끝
					String sqlStr = "";

					sqlStr = "delete from " + aucCategory
							+ "Table where aucUrl = '" + escapeSql(auctionUrl) + "'";
					esl.executeSql(sqlStr);
				}

			} else {
				// 응답이 200이 아닌경우 에러
				String sqlStr = "";

				sqlStr = "delete from " + aucCategory
						+ "Table where aucUrl = '" + escapeSql(auctionUrl) + "'";
				esl.executeSql(sqlStr);

			}

		} catch (Exception e) {
		/*
		 * xml 파싱시에 각종 에러(타임아웃에러, 빈페이지 등)가 나는 경우
		 */
			String sqlStr = "";

			System.out.println("xmlパースエラーID=" + this.aucId + " 、タイトル=" + auctionTitle);
			ExecSql esl = new ExecSql();

			sqlStr = "delete from " + aucCategory + "Table where aucUrl = '"
					+ escapeSql(auctionUrl) + "'";
			// 通信・DBのエラーや読めない応答 (チェック例外) では消さずに、次の回にまた確かめる
			if (e instanceof RuntimeException) {
				esl.executeSql(sqlStr);
			}
		} finally {
			//エラーの場合もコネクションを解放する
			if (method != null) {
				method.releaseConnection();
			}
		}
	}

	// SQL 문자열 리터럴용 이스케이프
	private static String escapeSql(String value) {
		// Doubles backslashes and single quotes. For example, a'b\c becomes a''b\\c. A null value
		// throws.
		return value.replace("\\", "\\\\").replace("'", "''");
	}

}
