// Stand-in for Fabric Loader's API (not Fabric's code): the side the game runs on.
package net.fabricmc.api;

public enum EnvType { CLIENT, SERVER }
