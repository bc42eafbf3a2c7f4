package com.bralerix.open.jsbridge;

/**
 * 提供web to native 调用的方法接口
 */
public abstract class JsBridgeModule {

    /**
     * JS端调用的命名空间
     */
    public abstract String getNamespace();
    /**
     * 逻辑命名空间
     */
    public abstract String getLogicNamespace();
}
