package com.bravimex.apps.library;

class AvatarFallbackRunnable implements Runnable {
    final AvatarTokenFetcher fetcher;

    AvatarFallbackRunnable(AvatarTokenFetcher fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void run()
    {
        fetcher.accountManager.showProfile(fetcher.allowMenu, fetcher.forced, "", fetcher.name, fetcher.email, fetcher.birth);
    }
}
