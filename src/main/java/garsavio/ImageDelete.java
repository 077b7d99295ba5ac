/*
 * Deletes an uploaded image in two steps. doGet passes the imgName parameter to deleteImage, which
 * removes the file from the image folder on an FTP server; doGet then deletes the matching img row
 * through toolb.ExecSql and redirects to ./ImageList. An IOException in deleteImage, such as a
 * rejected name, a refused connection or a failed login, is rethrown unchecked, so the row is kept
 * and no redirect happens. Other failures, such as deleteFile returning false, are only printed,
 * and the row is still deleted.
 */
package garsavio;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;

/**
 * Servlet implementation class ImageDelete
 */
public class ImageDelete extends HttpServlet {
       
    /**
     * @see HttpServlet#HttpServlet()
     */
    public ImageDelete() {
        super();
    }

	/**
	 * @see HttpServlet#doGet(HttpServletRequest request, HttpServletResponse response)
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		//ブラウザからのリクエストパラメーター取得
		String imgName="";
		if (request.getParameter("imgName")!=null)	{
			imgName=request.getParameter("imgName").toString();

		} else {
			// Without the parameter the literal name nothing is used, and it still goes through
			// both the FTP delete and the SQL delete.
			imgName="nothing";
		}
		System.out.println(imgName);

		deleteImage(imgName);

		//画像レコード削除
		toolb.ExecSql esv = new toolb.ExecSql();
		// Backslashes and then quotes are doubled so the name fits inside the quoted literal.
		String sqlStr = "delete from img where imgName = '"+imgName.replace("\\", "\\\\").replace("'", "''")+"'";
		
		try {
			esv.execSqlGateway(sqlStr);
		} catch (Exception e1) {
			e1.printStackTrace();
			// レコードを削除できなかったときは一覧にリダイレクトしない
			throw new ServletException(e1);
		}

		
		response.sendRedirect("./ImageList");
		
	}
	
	public void deleteImage(String imageName) {

		int PORT = FTP.DEFAULT_PORT;
		String HOST = "192.168.24.100";
		// JVM の設定 cdn04.ftp.host があればそちらに接続する
		HOST = System.getProperty("cdn04.ftp.host", HOST);
		String USER = "ftpuser";
		String PASSWORD = "YOUR_PASSWORD";


		FTPClient ftpClient = new FTPClient();
		FileInputStream fis = null;

		try {

		    // 画像フォルダの外 (/ や .. を含む名前) は削除しない
		    if(imageName.contains("/") || imageName.equals("..")) {
		        throw new IOException("imgName:error " + imageName);
		    }

		    // FTPサーバに接続
		    ftpClient.connect(HOST, PORT);

		    // 応答コードチェック
		    int reply = ftpClient.getReplyCode();
		    // Only a 2xx reply after connect counts as success.
		    if(!FTPReply.isPositiveCompletion(reply)) {
		        ftpClient.disconnect();
		        System.out.println(HOST + "に接続を拒否されました");
		        throw new IOException(HOST + "に接続を拒否されました");
		    }

		    // ログイン
		    if(!ftpClient.login(USER, PASSWORD)) {
		        System.out.println("ログインに失敗しました");
		        throw new IOException("ログインに失敗しました");
		    }

		    // ファイルを削除
		    if(!ftpClient.deleteFile("/var/www/abrl-img/"+imageName)) {
		        // This RuntimeException is caught by the generic handler below, so a file that
		        // cannot be deleted is only logged and doGet goes on to delete the record.
		        throw new RuntimeException("deleteFile:error");
		    }

		    // ログアウト
		    ftpClient.logout();

		} catch (IOException e) {	//接続・ログインできない場合などはリクエストを失敗させる
		    throw new UncheckedIOException(e);
		} catch (Exception e) {		//エラー時処理
		    e.printStackTrace();
		} finally {
		    // Runs on every path; after the explicit disconnect on a refused connection,
		    // isConnected is false and this step is skipped.
		    if(ftpClient.isConnected()) {
		        try {
		            ftpClient.disconnect();
		        } catch(IOException e) {
		            e.printStackTrace();
		        }
		    }
		    if(fis != null) {
		        try {
		            fis.close();
		        } catch(Exception e) {
		            e.printStackTrace();
		        }
		    }
		}
	}

}
