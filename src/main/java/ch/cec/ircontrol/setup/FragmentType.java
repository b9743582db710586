package ch.cec.ircontrol.setup;

/** Parts of a page file; SUBPAGE1..3 are files of their own, COMPOSITE and ELEMENT are never page fragments. */
public enum FragmentType {
    HEADER, PAGE, CONTEXT, SUBPAGE1, CONTEXT1, SUBPAGE2, CONTEXT2, SUBPAGE3, CONTEXT3,
    WIDGET, NOTIFICATION, BIGNOTIFICATION, VIEW, COMPOSITE, ELEMENT
}
