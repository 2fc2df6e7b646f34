package unnamed;

public final class FrameMeta {
    public byte indexA;
    public byte indexB;
    public short value;
}
