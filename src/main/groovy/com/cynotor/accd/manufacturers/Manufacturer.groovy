/*
 * Serializable manufacturer value whose equality and hash code depend on the numeric id alone; the
 * name only appears in toString as name(id).
 */
package com.cynotor.accd.manufacturers

class Manufacturer implements Serializable {
  private static final long serialVersionUID = 1L

  final int id

  final String name

  Manufacturer(id, name) {
    this.id = id
    this.name = name
  }

  @Override
  String toString() {
    "${name}(${id})"
  }

  @Override
  boolean equals(o) {
    if (this.is(o)) return true
    if (getClass() != o?.class) return false

    Manufacturer that = (Manufacturer) o

    if (id != that.id) return false

    return true
  }

  @Override
  int hashCode() {
    id
  }
}
