package org.ralbeVan.tools.remote;

/**
 * リモート制御の定数
 */
public class RemoteConstant {

	/** ワーカーのコマンドが処理完了時に出力する終了シグナル（start , shutdown） */
	public static final String[] SIGNAL_END = { "worker start complete", "worker shutdown complete" };

	/** Structuring method of a RemoteConstant */
	private RemoteConstant() {
		//operation is not necessary.
	}
}
