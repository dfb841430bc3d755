// Stands for the maker's licence and purchase checks (com.mimetec.sooaltsiag). It hands on to nothing:
// ServiceHolder's SDK object answers every check with a refusal.
package com.mimetec.sooaltsiag;

import android.content.Context;

public interface k7r9fenu0m {
    boolean FFBANIFTNS();

    boolean cLrZEJQLFk(Context context);

    boolean twNaFNCpNM();

    boolean HNSWicrQFE();

    boolean TmUvrkGSNm();
}
