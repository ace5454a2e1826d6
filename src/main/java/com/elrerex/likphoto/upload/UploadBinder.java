/*
 * Binder that the upload service returns from onBind; it keeps no state of its own.
 */
package com.elrerex.likphoto.upload;

import android.os.Binder;

public final class UploadBinder extends Binder {

    public UploadBinder(UploadService uploadService) {
    }


}
