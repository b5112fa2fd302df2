package com.galtenor.kxqp.download.bean

import java.io.File
import java.io.FileInputStream
import java.io.InputStream

/** One APK file of a split install: its name, length and content. */
interface FileDescriptor {
    fun name(): String
    fun length(): Long
    fun open(): InputStream
}

class NormalFileDescriptor(private val file: File) : FileDescriptor {
    override fun name(): String = file.name
    override fun length(): Long = file.length()
    override fun open(): InputStream = FileInputStream(file)
}

/** The APKs written into one install session, taken one after the other. */
class DefaultApkSource(private val files: List<FileDescriptor>) {
    private var index = -1

    fun nextApk(): Boolean = ++index < files.size
    fun getApkName(): String = files[index].name()
    fun getApkLength(): Long = files[index].length()
    fun openApkInputStream(): InputStream = files[index].open()
}
