package com.custom.model;

/** One game of the config's remoteGames list: like a promoted app, a name, an image and a download link. */
public class RemoteGame extends App {
}
