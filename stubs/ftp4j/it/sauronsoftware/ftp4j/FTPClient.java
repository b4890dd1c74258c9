/*
 * Stand-in for the ftp4j library, which no package registry serves: only the members that
 * cn.galsalix.ftp.FTPWordActivity calls, doing the real work over Apache commons-net.
 */
package it.sauronsoftware.ftp4j;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPReply;

public class FTPClient {
	private final org.apache.commons.net.ftp.FTPClient ftp = new org.apache.commons.net.ftp.FTPClient();
	private volatile boolean aborted = false;

	public String[] connect(String host, int port)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		ftp.setConnectTimeout(6 * 1000);
		ftp.connect(host, port);
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		return ftp.getReplyStrings();
	}

	public void login(String user, String password)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		check(ftp.login(user, password));
		ftp.enterLocalPassiveMode();
		check(ftp.setFileType(FTP.BINARY_FILE_TYPE));
	}

	public void changeDirectory(String path)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		check(ftp.changeWorkingDirectory(path));
	}

	public FTPFile[] list() throws IllegalStateException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException {
		org.apache.commons.net.ftp.FTPFile[] files = ftp.listFiles();
		check(FTPReply.isPositiveCompletion(ftp.getReplyCode()));
		FTPFile[] ret = new FTPFile[files.length];
		for (int i = 0; i < files.length; i++) {
			int type = files[i].isDirectory() ? FTPFile.TYPE_DIRECTORY
					: files[i].isSymbolicLink() ? FTPFile.TYPE_LINK : FTPFile.TYPE_FILE;
			ret[i] = new FTPFile(files[i].getName(), files[i].getSize(), type);
		}
		return ret;
	}

	public void download(String remoteFileName, File localFile, FTPDataTransferListener listener)
			throws IllegalStateException, FileNotFoundException, IOException, FTPIllegalReplyException,
			FTPException, FTPDataTransferException, FTPAbortedException {
		aborted = false;
		InputStream in = ftp.retrieveFileStream(remoteFileName);
		check(in != null);
		// A null listener throws here, unlike ftp4j, which accepts null and skips the callbacks.
		listener.started();
		try (OutputStream out = new FileOutputStream(localFile)) {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				if (aborted) {
					break;
				}
				out.write(buffer, 0, len);
				listener.transferred(len);
			}
		} catch (IOException e) {
			in.close();
			ftp.completePendingCommand();// reads the transfer's closing reply
			listener.failed();
			throw new FTPDataTransferException(e);
		} finally {
			in.close();
		}
		if (aborted) {
			ftp.abort();
			listener.aborted();
			throw new FTPAbortedException();
		}
		check(ftp.completePendingCommand());
		listener.completed();
	}

	/* the transfer loop stops at its next block; ABOR is sent from the downloading thread */
	public void abortCurrentDataTransfer(boolean sendAborCommand) throws IOException, FTPIllegalReplyException {
		aborted = true;
	}

	public void disconnect(boolean sendQuitCommand)
			throws IllegalStateException, IOException, FTPIllegalReplyException, FTPException {
		if (sendQuitCommand && ftp.isConnected()) {
			ftp.logout();
		}
		ftp.disconnect();
	}

	private void check(boolean ok) throws FTPException {
		if (!ok) {
			throw new FTPException(ftp.getReplyCode(), ftp.getReplyString());
		}
	}
}
