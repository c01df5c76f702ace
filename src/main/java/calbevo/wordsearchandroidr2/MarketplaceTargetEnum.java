/*
 * App stores a build can target, which selects the review link format.
 */
package calbevo.wordsearchandroidr2;

public enum MarketplaceTargetEnum {
	GooglePlay,
	AmazonAppstore,
	SamsungApps
}
