package com.renrevik.util.html.select;

/**
 * An entity that can be shown as an option of an HTML select list.
 */
public interface IHtmlSelectItem
{
    /** @return the option's visible text */
    String _getText();

    /** @return the option's value attribute */
    String _getValue();

    void _setText(String pText);

    void _setValue(String pValue);
}
