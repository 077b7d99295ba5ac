/*
 * Serves a multipart upload form on GET and, on POST, sends the chosen file over FTP to the image
 * server, records its name in the img table and redirects to the image list. doPost strips any
 * directory part from the submitted name and then calls uploadImage. It inserts the row only when
 * that call returns true, so a failed transfer leaves the table unchanged. Database errors are
 * printed and swallowed, so the redirect to ImageList happens whether or not the insert succeeded.
 */
package garsavio;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

/**
 * 画像のアップロード
 * GET: ファイル選択フォーム
 * POST: 画像サーバの /var/www/abrl-img/ に FTP で保存し、img テーブルに登録して画像一覧へ
 */
public class ImageUpload extends HttpServlet {

	/**
	 * Writes a static page. The form's file field name imgFile must match the name that doPost
	 * passes to getPart.
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		response.setContentType("text/html");
		response.setCharacterEncoding("UTF-8");
		PrintWriter out = response.getWriter();

		out.println("");
		out.println("<title>cdn-04-backend - top page</title>");
		out.println("<h1>cdn-04-backend</h1>");
		out.println("");
		out.println("<ul>");
		out.println("<li><a href=\"./ImageList\">登録済み画像の一覧</a></li>");
		out.println("</ul>");
		out.println("<hr>");
		out.println("<h2>画像のアップロード</h2>");
		out.println("<form action=\"./ImageUpload\" method=\"post\" enctype=\"multipart/form-data\">");
		out.println("<input type=\"file\" name=\"imgFile\">");
		out.println("<button type=\"submit\">アップロード</button>");
		out.println("</form>");
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		request.setCharacterEncoding("UTF-8");

		//ファイル名(パスは除く)
		Part part = request.getPart("imgFile");
		// File.getName keeps only the last path segment, so a submitted name such as sub/a.png
		// becomes a.png before it is appended to the remote directory.
		String imgName = new File(part.getSubmittedFileName()).getName();

		// The name is empty when no file was chosen. The short-circuit then skips both the FTP
		// call and the insert, but the redirect below still runs.
		if(imgName.length() > 0 && uploadImage(imgName, part.getInputStream())) {
			//画像レコード登録
			try (Connection con = DBConnect.getDBConnectionGateway();
					PreparedStatement ps = con.prepareStatement("insert into img(imgName,imgUpdateDate) values(?,now())")) {
				ps.setString(1, imgName);
				ps.executeUpdate();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		response.sendRedirect("./ImageList");
	}

	/**
	 * ImageDelete と同じアカウントで画像サーバに保存する
	 */
	public boolean uploadImage(String imageName, InputStream in) {
		// Returns true only when login succeeds and storeFile reports success; every other path
		// returns false. The finally block closes the given stream on every path, so the caller
		// must not reuse it.
		FTPClient ftpClient = new FTPClient();
		try {
			ftpClient.connect(System.getProperty("cdn04.ftp.host", "192.168.24.100"), FTP.DEFAULT_PORT);
			if(!ftpClient.login("ftpuser", "YOUR_PASSWORD")) {
				System.out.println("ログインに失敗しました");
				return false;
			}
			// Binary mode keeps the image bytes as sent, whereas the FTP default ASCII type may
			// rewrite line endings.
			ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
			// The remote path is the fixed image directory plus the bare file name. The upload
			// test reads the stored bytes back from this same path.
			boolean stored = ftpClient.storeFile("/var/www/abrl-img/" + imageName, in);
			ftpClient.logout();
			return stored;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			try {
				in.close();
				// Disconnects only when a connection was made, because a failed connect leaves
				// nothing to close.
				if(ftpClient.isConnected()) {
					ftpClient.disconnect();
				}
			} catch(IOException e) {
				e.printStackTrace();
			}
		}
	}
}
