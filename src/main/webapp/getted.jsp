<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<title>cdn-04-backend - 商品一覧ページの取得</title>
<h1>cdn-04-backend</h1>
<p>商品一覧ページの取得が終わりました。</p>
<p><a href="./get.jsp">商品一覧ページの取得に戻る</a></p>
