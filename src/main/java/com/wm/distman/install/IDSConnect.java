/*
 * Contract for a server connection that holds a URL base, HTTP and SOCKS proxies, credentials and
 * an image platform, reports an int connect state to ChangeListeners, fetches install properties
 * and reads file streams into a caller's byte array. initInstallProps returns the CommonConnect
 * that readInstallPropsBytes and getContentLength accept. initInstallProps, getInstallProps and
 * initialConnect can throw BadUserPassException and DSConnectException.
 */
package com.wm.distman.install;

import java.io.IOException;

import javax.swing.event.ChangeListener;


public interface IDSConnect {

	int INITIAL = 0;
	int GOT_SESSIONID = 1;
	int AUTHENTICATED = 2;

	/**
	 * Connection-type codes reuse the numbers 0 to 2 of the state codes above, so an int alone
	 * does not say which set it came from; for example, 2 is both AUTHENTICATED and
	 * HTTPS_CONNECTION.
	 */
	int HTTP_CONNECTION = 0;
	int LOCAL_CONNECTION = 1;
	int HTTPS_CONNECTION = 2;


	String getURLBase();

	void closeOpenConnects();


	String getImagePlatform();


	void setHttpProxy(NetworkProxy httpProxy);
	void setSocksProxy(NetworkProxy socksProxy);


	int getConnectState();
	void resetConnectState(int newConnectState);

	void setUsername(String username);
	void setPassword(String password);

	String getUsername();

	String getPassword();


	void addChangeListener(ChangeListener listener);


	CommonConnect initInstallProps() throws IOException, BadUserPassException, DSConnectException;

	int readInstallPropsBytes(CommonConnect connect) throws IOException;


	String getInstallProps() throws IOException, BadUserPassException, DSConnectException;

	void removeChangeListener(ChangeListener listener);


	boolean isProductionServer();

	public void openFileStream(String name) throws IOException;

	void setCurrentItemSize(String currentItemSize);

	int readFileStream(byte[] bytes, int off, int bytesToRead) throws IOException;


	Exception getLastException();

	void setImagePlatform(String imagePlatform);

	public void initCachedImages();

	void setAddToImage(boolean addToImage);

	void initialConnect() throws BadUserPassException, DSConnectException;


	DSConnectStreamInfo getDSConnectStreamInfo();

	boolean getAddToImage();


	void setURLBase(String urlBase);

	long getContentLength(CommonConnect connect, String fieldName);
}
