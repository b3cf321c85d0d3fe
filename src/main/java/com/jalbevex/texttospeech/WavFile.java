package com.jalbevex.texttospeech;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds the format fields read by parseHeader or describeHeader. They stay zero until one of those
 * runs, and each call overwrites them.
 */
public class WavFile {
    public int pcmSize;
    public int sampleRate;
    public int bitsPerSample;
    public int numChannels;
    public int dataSizeOffset;

    // Writes an int value to the FileOutputStream in little-endian order
    private static void writeInt(final FileOutputStream output, final int value) throws IOException {
        // write(int) keeps only the low 8 bits, so each shift emits one byte, lowest first; e.g.
        // 44100 (0xAC44) writes 0x44, 0xAC, 0x00, 0x00.
        output.write(value >> 0);
        output.write(value >> 8);
        output.write(value >> 16);
        output.write(value >> 24);
    }

    // Writes a short value in little-endian order
    private static void writeShort(final FileOutputStream output, final short value) throws IOException {
        // The short is widened to int before shifting, and the same low-byte rule yields two
        // bytes, lowest first.
        output.write(value >> 0);
        output.write(value >> 8);
    }

    // Writes the WAV header (8-bit mono PCM)
    private void writeWavHeader(final FileOutputStream output, final int chunkSize,
                                final int pcmDataSize, final int sampleRate) throws IOException {
        // RIFF header
        output.write("RIFF".getBytes());
        writeInt(output, chunkSize); // Chunk size
        output.write("WAVE".getBytes());

        // fmt subchunk
        output.write("fmt ".getBytes());
        writeInt(output, 16); // Subchunk1Size for PCM
        writeShort(output, (short) 1); // Audio format: PCM (1)
        writeShort(output, (short) 1); // Channels: mono
        writeInt(output, sampleRate);
        // sampleRate × 1 channel × 8 bits / 8, so at 44100 Hz the byte rate is 44100.
        writeInt(output, sampleRate * 1 * 8 / 8); // Byte rate
        writeShort(output, (short) 1); // Block align
        writeShort(output, (short) 8); // Bits per sample

        // data subchunk
        output.write("data".getBytes());
        // Never written below 1, so an empty request still declares one data byte.
        writeInt(output, pcmDataSize < 1 ? 1 : pcmDataSize); // Subchunk2Size
    }

    // Writes a silent WAV file
    private void writeSilentWav(File outputFile, final int numSamples, final int sampleRate) throws Exception {
        FileOutputStream output = new FileOutputStream(outputFile);

        int pcmDataSize = numSamples;
        // 36 covers "WAVE" (4), the fmt subchunk (8 + 16) and the data header (8): everything
        // after the first 8 bytes.
        final int chunkSize = pcmDataSize + 36; // RIFF chunk size: remaining header fields plus data

        writeWavHeader(output, chunkSize, pcmDataSize, sampleRate);

        // Zero-filled and at least one byte long, matching the clamp in the header.
        byte[] pcmSilence = new byte[numSamples < 1 ? 1 : numSamples];
        output.write(pcmSilence); // Write silence data

        output.close();
    }

    /***
     * 지정한 초 만큼의 묵음 파일을 생성한다.
     *
     * @param silenceSecondes 묵음 길이(초)
     * @param path WAV 파일이 생성될 위치
     * @return WAV 파일명
     */
    public String createSilenceFile(int silenceSecondes, String path) throws Exception {
        if (FileUtils.isEmpty(path)) {
            throw new Exception("input path null");
        }

        File folder = new File(path);

        // 디렉토리가 없다면
        if (!folder.exists()) {
            // 새로 생성
            folder.mkdirs();
        }

        if (!folder.isDirectory()) {
            throw new Exception("input path not directory");
        }

        String filename = "silence" + silenceSecondes + "\ucd08.wav";

        // This check joins path and name directly, while the file below is built with File(path,
        // filename). Path must end in a separator for both to name the same file.
        if (FileUtils.fileExists(path + filename)) {
            FileUtils.deleteFile(path + filename);
        }

        File outputFile = new File(path, filename);

        // Fixed at 44100 samples per second; e.g. 3 seconds gives 132300 samples.
        this.writeSilentWav(outputFile, (44100 * silenceSecondes), 44100);

        return  filename;
    }


    // 채널 정보 반환 메소드
    public String getChannelDescription() {
        switch(this.numChannels) {
            case 1:
                return "1:mono";
            case 2:
                return "2:stereo";
            case 3:
                return "3:3channel";
            case 4:
                return "4:quad";
            case 5:
                return "5:4channel";
            case 6:
                return "6:6channel";
        }

        return "no channel info";
    }

    // 재생 시간 계산 메소드
    public String getPlayTime() throws Exception {
        // E.g. 2 channels × 16 bits × 44100 / 8 = 176400 bytes per second. With zero fields the
        // byte rate is 0 and the division below throws ArithmeticException. The result is
        // truncated to whole seconds.
        int byteRate = numChannels * bitsPerSample * sampleRate / 8;

        return (this.pcmSize / byteRate) + "초";
    }

    // 기타 정보 요약 메소드
    public String describe() throws Exception {
        return getChannelDescription() + "\nBits per Sample: " + bitsPerSample + " bits" + "\nSample Rate: " + sampleRate  + "\nPlay Time: " + getPlayTime();
    }

    /***
     * wav 파일의 헤더 정보를 추출한다.
     *
     * @param wavData 오디오 데이터가 포함된 byte 배열
     * @return 오디오 PCM 데이터 시작위치
     * @throws Exception
     */
    public int parseHeader(byte[] wavData) throws Exception {
        // Null yields 0 rather than an exception, unlike describeHeader.
        if (wavData == null) {
            return 0;
        }

        // Fields are read in fixed order with no chunk-ID checks: RIFF, WAVE, fmt, then data
        // directly after fmt.
        int sectionSize = 4;
        int offset = 0;
        byte[] sectionData;

        // RIFF 4 바이트
        FileUtils.readBytes(wavData, offset, sectionSize);
        offset += sectionSize;

        // chunk-size 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        FileUtils.bytesToInt(sectionData, 0);
        offset += sectionSize;

        // WAVE 4 바이트
        FileUtils.readBytes(wavData, offset, sectionSize);
        offset += sectionSize;

        // fmt 4 바이트
        FileUtils.readBytes(wavData, offset, sectionSize);
        offset += sectionSize;

        // Subchunk1Size 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        int subchunk1Size = FileUtils.bytesToInt(sectionData, 0);

        offset += sectionSize;

        // AudioFormat 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        FileUtils.bytesToString(sectionData, true);

        offset += sectionSize;

        // NumChannels 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        this.numChannels = FileUtils.bytesToShort(sectionData);

        offset += sectionSize;

        // SampleRate 4 바이트
        sectionSize = 4;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        this.sampleRate = FileUtils.bytesToInt(sectionData, 0);

        offset += sectionSize;

        // ByteRate 4 바이트
        sectionSize = 4;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        FileUtils.bytesToInt(sectionData, 0);

        offset += sectionSize;

        // BlockAlign 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        FileUtils.bytesToString(sectionData, true);

        offset += sectionSize;

        // BitsPerSample 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        // 기본 파라미터 그룹 사이즈
        int paramSize = 2 + 2 + 4 + 4 + 2 + 2;
        // 추가 파라미터 있다면 추가 설정
        int extraParam =  subchunk1Size - paramSize;

        this.bitsPerSample = FileUtils.bytesToShort(sectionData);

        offset += sectionSize;

        // 추가 파라메터가 있다면
        if (extraParam > 0) {
            // A longer fmt subchunk is skipped; e.g. a subchunk1Size of 18 gives 2 extra bytes and
            // moves the data ID from offset 36 to 38.
            offset += extraParam;
        }

        // data 4 바이트
        sectionSize = 4;
        FileUtils.readBytes(wavData, offset, sectionSize);

        offset += sectionSize;

        // Points at the data size field, 40 for a 16-byte fmt subchunk. insertSilence rewrites the
        // four bytes at this offset.
        this.dataSizeOffset = offset;

        // Subchunk2Size = NumSamples * NumChannels * BitsPerSample/8 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        this.pcmSize = FileUtils.bytesToInt(sectionData, 0);

        offset += sectionSize;

        // 44 for a plain 16-byte fmt subchunk, where the PCM data starts.
        return offset;
    }

    /***
     * WAV 파일의 헤더 정보를 보여준다.
     *
     * @param wavData 오디오 데이터가 포함된 byte 배열
     * @return WAV 파일의 헤더 정보
     * @throws Exception
     */
    public String describeHeader(byte[] wavData) throws Exception {
        if (wavData == null) {
            throw new Exception("input wav data null");
        }

        int sectionSize = 4;
        int offset = 0;
        String section;
        byte[] sectionData;
        StringBuilder stringBuilder = new StringBuilder();

        // RIFF 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        section = FileUtils.bytesToAscii(sectionData);

        stringBuilder.append("ChunkID: " + section);
        offset += sectionSize;

        // chunk-size 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        int chunkSize = FileUtils.bytesToInt(sectionData, 0);

        stringBuilder.append("\nChunkSize: " + chunkSize);
        offset += sectionSize;

        // WAVE 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        section = FileUtils.bytesToAscii(sectionData);

        stringBuilder.append("\nFormat: " + section);
        offset += sectionSize;

        // fmt 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        section = FileUtils.bytesToAscii(sectionData);

        stringBuilder.append("\nChunkID: " + section);
        offset += sectionSize;

        // Subchunk1Size 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        int subchunk1Size = FileUtils.bytesToInt(sectionData, 0);

        stringBuilder.append("\nChunkSize(fmtsize): " + subchunk1Size);
        offset += sectionSize;

        // AudioFormat 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        section = FileUtils.bytesToString(sectionData, true);

        stringBuilder.append("\nAudioFormat: " + section);
        offset += sectionSize;

        // NumChannels 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        int numChannels = FileUtils.bytesToShort(sectionData);
        this.numChannels = numChannels;

        stringBuilder.append("\nNumChannels: " + numChannels);
        offset += sectionSize;

        // SampleRate 4 바이트
        sectionSize = 4;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        int sampleRate = FileUtils.bytesToInt(sectionData, 0);
        this.sampleRate = sampleRate;

        stringBuilder.append("\nSampleRate: " + sampleRate);
        offset += sectionSize;

        // ByteRate 4 바이트
        sectionSize = 4;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        int byteRate = FileUtils.bytesToInt(sectionData, 0);

        stringBuilder.append("\nByteRate: " + byteRate);
        offset += sectionSize;

        // BlockAlign 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        section = FileUtils.bytesToString(sectionData, true);

        stringBuilder.append("\nBlockAlign: " + section);
        offset += sectionSize;

        // BitsPerSample 2 바이트
        sectionSize = 2;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);

        // 기본 파라미터 그룹 사이즈
        int paramSize = 2 + 2 + 4 + 4 + 2 + 2;
        // 추가 파라미터 있다면 추가 설정
        int extraParam =  subchunk1Size - paramSize;

        int bitsPerSample = FileUtils.bytesToShort(sectionData);
        this.bitsPerSample = bitsPerSample;

        stringBuilder.append("\nBits per Sample: " + bitsPerSample);
        offset += sectionSize;

        // 추가 파라메터가 있다면
        if (extraParam > 0) {
            offset += extraParam;
        }

        // A subchunk1Size below 16 is reported as a negative count but does not move the offset.
        stringBuilder.append("\nextra parameter: " + extraParam + " byte(s)");

        // data 4 바이트
        sectionSize = 4;
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        section = FileUtils.bytesToAscii(sectionData);

        stringBuilder.append("\nChunkID: " + section);
        offset += sectionSize;

        // Subchunk2Size = NumSamples * NumChannels * BitsPerSample/8 4 바이트
        sectionData = FileUtils.readBytes(wavData, offset, sectionSize);
        int pcmSize = FileUtils.bytesToInt(sectionData, 0);
        this.pcmSize = pcmSize;

        stringBuilder.append("\nChunkSize(pcmSize): " + pcmSize);

        return stringBuilder.toString();
    }

    /***
     * 설정한 길이만큼 뒤에 묵음을 추가한다.
     *
     * @param wavData 오디오 데이터가 포함된 byte 배열
     * @param silenceSeconds 추가할 묵음 길이(초)
     * @param outputPath 처리 결과가 저장될 파일의 경로(Full Path)
     * @param appendDescription 파일명 뒤에 묵음 길이를 추가
     * @param fileOverwrite 파일 덮어 쓰기 옵션
     * @return 처리된 파일명
     * @throws Exception
     */
    public String insertSilence(byte[] wavData, float silenceSeconds, String outputPath, boolean appendDescription, boolean fileOverwrite) throws Exception {
        if (wavData == null) {
            throw new Exception("input wav data null");
        }

        if (FileUtils.isEmpty(outputPath)) {
            throw new Exception("output path null");
        }

        String splitedPath[] = FileUtils.splitPath(outputPath);

        if (appendDescription) {
            String ext = FileUtils.getExtension(splitedPath[1]);
            splitedPath[1] = FileUtils.getBaseName(splitedPath[1]);
            // E.g. "voice.wav" with 1.5 becomes "voice(addSilent1.5초).wav".
            splitedPath[1] += "(addSilent" + silenceSeconds + "초)." + ext;
        }

        // Without overwrite, an existing target is kept and a different name is chosen instead.
        if (!fileOverwrite && FileUtils.fileExists(splitedPath[0] + splitedPath[1])) {
            splitedPath[1] = FileUtils.uniqueName(splitedPath[0], splitedPath[1], true);
        }

        // Returns null for negative seconds, so the index read below throws NullPointerException
        // in that case.
        float silenceNumSamples[] = computeSilenceSampleCounts(silenceSeconds);

        // Must run before the size update because it sets pcmSize and dataSizeOffset from this
        // input.
        parseHeader(wavData);

        // Adds the sample count (index 1); e.g. 1.0 second adds 44100.
        int pcmSize = this.pcmSize + (int) silenceNumSamples[1];
        byte[] overwrite = FileUtils.toLittleEndianBytes(pcmSize);

        // data 청크 크기를 새 길이로 덮어쓴다
        for (int i = 0; i < 4; i++) {
            // The caller's array is modified in place.
            wavData[dataSizeOffset + i] = overwrite[i];
        }

        // RIFF 청크 크기(offset 4)도 기록될 파일 길이 - 8 로 덮어쓴다
        overwrite = FileUtils.toLittleEndianBytes(wavData.length - 8 + (int) silenceNumSamples[1]);
        for (int i = 0; i < 4; i++) {
            wavData[4 + i] = overwrite[i];
        }

        String msg = FileUtils.writeFile(true, wavData, splitedPath[0], splitedPath[1], 0L);

        if (FileUtils.isFailure(msg)) {
            throw new Exception(msg);
        }

        // Zero bytes; the float count is truncated to int.
        byte[] silence = new byte[(int) silenceNumSamples[1]];
        // Writing starts at wavData.length, so the silence follows the original bytes of the file
        // just written.
        msg = FileUtils.writeFile(false, silence, splitedPath[0], splitedPath[1], wavData.length);

        if (FileUtils.isFailure(msg)) {
            throw new Exception(msg);
        }

        return splitedPath[1];
    }

    /***
     * 주어진 초와 44.1kHz 기준으로 묵음의 바이트 수와 샘플 수를 계산한다.
     *
     * @param silenceSeconds 묵음 처리할 시간(초)
     * @return [0] 바이트 수, [1] 샘플 수 (각 최소 1), 음수 입력이면 null
     * @throws Exception
     */
    public float[] computeSilenceSampleCounts(float silenceSeconds) throws Exception {
        if (silenceSeconds < 0) {
            return null;
        }

        int sampleRate = 44100;

        // E.g. 0.5 seconds gives 22050 samples and 44100 bytes. A float holds whole numbers
        // exactly only up to 16777216, about 380 seconds of samples.
        float silenceNumSamples = (sampleRate * silenceSeconds);
        float silenceNumBytes = 2.0f * silenceNumSamples;

        if (silenceNumBytes < 1) {
            silenceNumBytes = 1;
        }

        // Both counts are at least 1, so 0 seconds still gives one sample and one byte.
        if (silenceNumSamples < 1) {
            silenceNumSamples = 1;
        }

        float[] num = new float[2];

        num[0] = silenceNumBytes;
        num[1] = silenceNumSamples;

        return num;
    }
}
