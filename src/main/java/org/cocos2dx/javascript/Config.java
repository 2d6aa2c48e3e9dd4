/*
 * Holds the OSS endpoint and access credentials, each read once from a Java system property when
 * the class loads, with a default used when the property is unset.
 */
package org.cocos2dx.javascript;

/**
 * OSS 配置，从 Java 系统属性读取，运行时可指向本机
 */
public class Config {
    public static final String OSS_ENDPOINT = System.getProperty("oss.endpoint", "https://oss-cn-beijing.aliyuncs.com");
    public static final String OSS_ACCESS_ID = System.getProperty("oss.accessKeyId", "");
    public static final String OSS_ACCESS_KEY = System.getProperty("oss.accessKeySecret", "");
}
