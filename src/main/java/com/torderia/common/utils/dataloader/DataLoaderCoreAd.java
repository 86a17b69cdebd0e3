/*
 * Subclasses DataLoader without adding any fields or methods.
 */
package com.torderia.common.utils.dataloader;

public class DataLoaderCoreAd extends DataLoader {
}
