package com.zenvafen.filepicker.entity;

/**
 * 字体文件实体
 */
public class FontFile extends MediaFile {
}
