/*
 * Reads remote.properties from the working directory into one lazily created shared instance;
 * callers use getInstance, then getProperty, which returns null for any key that was not loaded. A
 * read failure is only logged, so the program keeps running with those keys unset.
 */
package org.ralbeVan.tools.remote;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * remote.properties の設定値を管理する（作業ディレクトリから一度だけ読み込む）
 */
public class PropertyManager {

	private final static Logger log = Logger.getLogger(PropertyManager.class);
	private static PropertyManager instance = null;
	private Properties prop = new Properties();

	/** Structuring method of a PropertyManager */
	private PropertyManager() {
		try (InputStream in = new FileInputStream("remote.properties")) {
			prop.load(in);
		} catch (IOException ie) {
			log.error("Failed in reading remote.properties.", ie);
		}
	}

	/**
	 * インスタンスを取得する
	 * @return PropertyManager
	 */
	public static synchronized PropertyManager getInstance() {
		// Because the method is synchronized, concurrent first calls still build just one instance
		// and read the file once.
		if (instance == null)
			instance = new PropertyManager();
		return instance;
	}

	/**
	 * 設定値を取得する
	 * @param key キー
	 * @return 設定値（無い場合は null）
	 */
	public String getProperty(String key) {
		return prop.getProperty(key);
	}
}
