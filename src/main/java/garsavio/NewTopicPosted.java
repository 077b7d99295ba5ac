/*
 * Receives the hidden fields posted from the NewTopicConfirm page, builds one INSERT into the
 * topic table, and runs it through toolb.ExecSql. It then redirects the browser to TopicList. Text
 * values are escaped by escapeSql and quoted as SQL string literals, while tState goes in unquoted
 * as a number and is first checked to be an integer. An insert failure becomes a ServletException
 * instead of a redirect.
 */
package garsavio;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NewTopicPosted extends HttpServlet {
    
    public void doPost(HttpServletRequest request,
    HttpServletResponse response) throws ServletException, IOException{

    //文字コード設定（POSTデータの文字コードは自動判別されないので指定が必要）
    request.setCharacterEncoding("UTF-8");
    response.setCharacterEncoding("UTF-8");
    
      String tTitle = "";
      String tText = "";
      String tImageUrl = "";
      String tSummary = "";    
      String tAdCode = "";  
      String tTag = "";
      String tState = "";
      
      // The fallbacks match those in NewTopicConfirm, so a missing parameter is stored as
      // "nothing", or as "tText" for the body.
      if (request.getParameter("tTitle") != null){
          tTitle = request.getParameter("tTitle").toString();
      }else{
       tTitle = "nothing";   
      }
      if (request.getParameter("tText") != null){
          tText = request.getParameter("tText").toString();
      }else{
          tText = "tText";   
      }
      if (request.getParameter("tImageUrl") != null){
          tImageUrl = request.getParameter("tImageUrl").toString();
      }else{
          tImageUrl = "nothing";   
      }
      if (request.getParameter("tSummary") != null){
          tSummary = request.getParameter("tSummary").toString();
      }else{
          tSummary = "nothing";   
      }
      if (request.getParameter("tAdCode") != null){
          tAdCode = request.getParameter("tAdCode").toString();
      }else{
          tAdCode = "nothing";   
      }
      if (request.getParameter("tTag") != null){
          tTag = request.getParameter("tTag").toString();
      }else{
          tTag = "nothing";   
      }
      if (request.getParameter("tState") != null){
          tState = request.getParameter("tState").toString();
      }else{
          tState = "nothing";   
      }

      String sqlStr = "";
      toolb.ExecSql esv = new toolb.ExecSql();
      // Column order and value order must line up. For example, the title O'Neil becomes 'O''Neil'
      // in the statement, and tState "1" is written as 1. tUpdateDate and tPostDate both take the
      // database's now().
      sqlStr="insert into topic(tTitle,tText,tSummary,tTag,tImageUrl,tState,tAdCode,tUpdateDate,tPostDate) values('"
      +escapeSql(tTitle)+"','"+escapeSql(tText)+"','"+escapeSql(tSummary)+"','"+escapeSql(tTag)+"','"+escapeSql(tImageUrl)+"',"
      +tState+",'"+escapeSql(tAdCode)+"',now(),now())";
  
      // tStateは数値としてSQLに埋め込むため、数値でなければ登録しない
      if (tState.matches("-?\\d+")){
        try{
          esv.execSqlGateway(sqlStr);
        }catch(Exception e) {
          e.printStackTrace();
          // 登録できなかったときは一覧にリダイレクトしない
          throw new ServletException(e);
        }  
      }
      
      // The relative path resolves next to this servlet's mapping, as do the links in the other
      // pages.
      response.sendRedirect("./TopicList");

    }

    // SQL文字列リテラル用にバックスラッシュとシングルクォートをエスケープする
    private static String escapeSql(String s){
      // Each backslash is doubled and each single quote is doubled. For example, a\b's becomes
      // a\\b''s, so neither character can end the quoted literal it is placed in.
      return s.replace("\\", "\\\\").replace("'", "''");
    }
}
