package garsavio;

/**
 * アダルトカテゴリの出品情報を取得して adultTable に登録する。
 * 商品一覧（categoryLeaf）の取得にも adf=1 を付ける（CrawlTool のカテゴリツリー取得と同じ）。
 */
public class OpenCheckAdult extends OpenCheck2017 {

    public OpenCheckAdult(){
        super();
        aucXmlLeaf = "http://auctions.yahooapis.jp/AuctionWebService/V2/categoryLeaf?appid=YOUR_APP_ID&adf=1&category=";
    }
}
