/*
 * Callback that receives a bell and an integer position to refresh.
 */
package ua.pelriRa.diary.common;

import ua.pelriRa.diary.core.Bell;

public interface IRefreshListener {
    public void refresh(int position,Bell bell);

}
