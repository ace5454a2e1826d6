/*
 * One list row: its day, null on continuation rows, and that row's photos.
 */
package com.elrerex.likphoto.upload;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;

public final class DateSection implements Serializable
{

    public Date date = null;
    public ArrayList photos = new ArrayList();
}
