package org.ralbeVan.tools.remote;

import org.apache.log4j.Logger;

/**
 * CommandServer の共通処理
 */
public class CommandServerUtil {

	private final static Logger log = Logger.getLogger(CommandServerUtil.class);

	/** Structuring method of a CommandServerUtil */
	private CommandServerUtil() {
		//operation is not necessary.
	}

	/**
	 * コマンドの出力行をログに出力する
	 * @param str 出力行
	 */
	public static void printLog(String str) {
		log.info(str);
	}
}
