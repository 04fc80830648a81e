/*
 * Converts a signed byte to its unsigned value, 0 to 255.
 */
package com.belvedor.util;

public class PublicFun {
	
	public static int GetUnsignedByte(byte data){//将data字节型数据转换为0~255 (0xFF 即BYTE)。
		    int ret;
	        ret = data;  
		    if (ret < 0)
		        ret += 256;
		    return ret;
	}
}
