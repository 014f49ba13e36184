/*
 * Navigation callbacks for a stepwise setup: go forward, go back, finish.
 */
package ua.pelriRa.diary.common;

public interface ISetupMaster {
    public void switchToNext();

    public void switchToPrevious();

    public void done();
}
