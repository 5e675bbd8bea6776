/*
 * Opens the about dialog with an empty developer avatar URL, using the display settings and texts
 * stored in AvatarTokenFetcher.
 */
package com.bravimex.apps.library;

class AvatarFallbackRunnable implements Runnable {
    final AvatarTokenFetcher fetcher;

    AvatarFallbackRunnable(AvatarTokenFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run()
    {
        fetcher.accountManager.showAboutDialog(fetcher.dark, fetcher.compact, "", fetcher.appVersion, fetcher.changelogContent, fetcher.marketId);
    }
}
