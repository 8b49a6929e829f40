/*
 * Serializable, read-only pair of an id string and a point count; it has no setters.
 */
package com.tortalin.capitastar.model;

import java.io.Serializable;

public class ShootingGameResultModel implements Serializable
{
    private String m_id;
    private int pts;

    public String getMId() {
        return m_id;
    }

    public int getPts() {
        return pts;
    }
}
