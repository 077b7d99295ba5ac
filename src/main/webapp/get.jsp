<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<title>cdn-04-backend - 商品一覧ページの取得</title>
<h1>cdn-04-backend</h1>
<h2>商品一覧ページの取得</h2>
<form action="./HtmlAnalyzeAdult" method="post">
<select name="category">
<option value="adult">アダルト</option>
</select>
<button type="submit">取得</button>
</form>
