/*
 * Contract offering only reads: listing all manufacturers and fetching one by numeric id, which
 * may throw IllegalArgumentException.
 */
package com.cynotor.accd

import com.cynotor.accd.manufacturers.Manufacturer

/**
 * An AcManufacturerDirectory holds all {@link Manufacturer}s
 *
 */
public interface AcManufacturerDirectory {

    Collection<Manufacturer> listManufacturers()

    Manufacturer getManufacturer(int id) throws IllegalArgumentException

}
