/*
 * Stand-in for the native iconv library: ArBaseFragment loads "iconv" before "LayarNative", and
 * nothing here calls into it, so the library is empty.
 */
