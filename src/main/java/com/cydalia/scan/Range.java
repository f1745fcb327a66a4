package com.cydalia.scan;

/**
 * 条码区域 GcBarcode只创建它，不读取任何成员
 */
public class Range {
}
