package org.ralbeVan.tools.remote;

import java.util.Arrays;
import java.util.List;

/**
 * ワーカー稼働状況情報を古い順にソートを行う
 */
public class SortStatus {
	
	/** Structuring method of a SortStatus */
	private SortStatus() {
		//operation is not necessary.
	}

    /**
     * 基準値となる pivot 値を設定する。
     * @param key ソートキー
     * @param start 左端位置
     * @param end 右端位置
     * @return pivot 値
     */
    private static int pivot(long[] key, int start, int end) {
        int i;
        // Scans for the first key that differs from key[start]; -1 means the whole range holds one
        // value.
        for (i = start + 1; i <= end && key[start] == key[i]; i++);
        if (i > end)  return -1;
            // 同じ値しか無い場合

        if (key[start] >= key[i]) return start;
            // 左を優先とする
        else  return i;
    }

    /**
     * 基準値を元にデータを 2 つのグループに分ける。
     * @param str ソートするデータ
     * @param key ソートキー
     * @param start 左端位置
     * @param end 右端位置
     * @param strPivot 基準値
     * @return 右の始めの位置
     */
    private static int partition(String[] str, long[] key, int start, int end,long strPivot) {
        // Keys below the pivot move left and the rest right, with str swapped in step with key.
        // Returns the first index of the right part.
        int i = start;
        int j = end;
		long tmpKey;
		String tmpStr;
        while (i <= j) {
            while (i <= end && key[i] < strPivot) i++;
            while (j >= start && key[j] >= strPivot) j--;
            if (i > j) break;
			tmpKey = key[i];
			key[i] = key[j];
			key[j] = tmpKey; 
			tmpStr = str[i];
			str[i] = str[j];
			str[j] = tmpStr; 
            i++;
            j--;
        }
        return i;
    }

    /**
     * クイックソート
     * @param str ソートするデータ
     * @param key ソートキー
     * @param start 左端位置
     * @param end 右端位置
     */
    private static void quickSort(String[] str, long[] key, int start, int end) {
        // One element is already sorted.
        if (start == end ) return;

		int pivot_pos;
		int parted_pos;
		// An all-equal range is left as it is.
		if ( (pivot_pos = pivot(key, start, end)) != -1) {
        	parted_pos = partition(str, key, start, end, key[pivot_pos]);
			quickSort(str,key,start,parted_pos - 1);
			quickSort(str,key,parted_pos,end);
		}
        return;
    }

	/**
	 * ソートの実現
	 * @param list ステータス情報が格納されたList
     * @return sortedStatusList：List（ソート後のStatus情報が格納されたList）
     */
    protected static List sort(List list) {
		// 作業用データ配列
		String[] tmpArray = new String[list.size()];
		long[] keyArray = new long[list.size()];
		String str = null;
		// ソート用配列に格納
		for (int i = 0 ; i < list.size() ; i++) {
			str = (String)list.get(i);
			// Empty lines and lines without a comma leave a null entry with key 0, which sorts to
			// the front.
			if (str.length() > 0 && str.lastIndexOf(",") != -1) {
				tmpArray[i] = str;
				keyArray[i] = cnvStatusTimeToNum(tmpArray[i].substring(tmpArray[i].lastIndexOf(",") + 1));
			}
		}

		// ソート実行
		quickSort(tmpArray, keyArray, 0, keyArray.length - 1);

		// The returned list is fixed-size and backed by the array.
		return Arrays.asList(tmpArray);
    }

	/**
	 * ステータスの時刻文字列を数値に変換する
	 * @param time 時刻文字列
     * @return 数字のみを連結した数値
     */
    private static long cnvStatusTimeToNum(String time) {
        //yyyyMMddHHmmss
        StringBuffer num = new StringBuffer(14);
        char c;
        // Only digits are kept, so separators in the time string are ignored.
        for(int i = 0; i < time.length(); i++) {
            c = time.charAt(i);
            if('0' <= c && c <= '9')
                num.append(c);
        }
        //時が1桁の場合は yyyyMMddHHmmss に揃える
        if(num.toString().length() == 13) {
            // With a one-digit hour, "yyyy/MM/dd H:mm:ss" gives 13 digits; a zero at index 8 makes
            // yyyyMMdd0Hmmss.
            num.insert(8, '0');
        }
        // At most 14 digits fit in a long; a string with no digits makes parseLong throw.
        return Long.parseLong(num.toString());
	}
}
