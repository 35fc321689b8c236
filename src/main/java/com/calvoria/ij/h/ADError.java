package com.calvoria.ij.h;

import com.ij.f.d.ad.FADError;

/** The facade's ad error: the same code and message as the in-house SDK's. */
public class ADError extends FADError {
    public ADError(int errorCode, String errorMsg) {
        super(errorCode, errorMsg);
    }
}
