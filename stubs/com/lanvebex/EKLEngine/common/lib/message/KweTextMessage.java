/*
 * Stand-in for the EKL engine's type of the same name: the engine itself is a host program that
 * no registry serves, so only the members that the plug-in calls are written here.
 */
package com.lanvebex.EKLEngine.common.lib.message;

import com.lanvebex.knowledge_itfs.IKweValue;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A text message: a body and its boolean, double, int and string properties.
 */
public class KweTextMessage implements IKweValue {

    private final String _body;

    private final Map<String, Boolean> _boolProps = new LinkedHashMap<>();

    private final Map<String, Double> _doubleProps = new LinkedHashMap<>();

    private final Map<String, Integer> _intProps = new LinkedHashMap<>();

    private final Map<String, String> _stringProps = new LinkedHashMap<>();

    /**
     * @param pBody
     *            the text of the message
     */
    public KweTextMessage(String pBody) {
        _body = pBody;
    }

    /**
     * @return the text of the message
     */
    public String getBody() {
        return _body;
    }

    /**
     * @return the boolean properties, by name; the map may be filled
     */
    public Map<String, Boolean> getBoolProps() {
        return _boolProps;
    }

    /**
     * @return the double properties, by name; the map may be filled
     */
    public Map<String, Double> getDoubleProps() {
        return _doubleProps;
    }

    /**
     * @return the int properties, by name; the map may be filled
     */
    public Map<String, Integer> getIntProps() {
        return _intProps;
    }

    /**
     * @return the string properties, by name; the map may be filled
     */
    public Map<String, String> getStringProps() {
        return _stringProps;
    }

    /**
     * @return the text of the message
     */
    public String stringValue() {
        return _body;
    }
}
